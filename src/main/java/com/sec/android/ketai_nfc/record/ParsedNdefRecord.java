package com.sec.android.ketai_nfc.record;

/**
 * Common view of a parsed NDEF record; getTag gives its text.
 */
public interface ParsedNdefRecord {

  /**
   * Returns a String rendering of the contents of this tag.
   *
   */
  public String getTag();
}
