/*
 * Builds one NDEF message that mixes five record kinds, then checks which records
 * NdefMessageParser keeps and what text each kept record yields.
 */
package com.sec.android.ketai_nfc;

import static org.junit.Assert.assertEquals;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.sec.android.ketai_nfc.record.ParsedNdefRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The records of a scanned message that become the NFC answer's text. */
@RunWith(RobolectricTestRunner.class)
public class NdefMessageParserTest {

    @Test
    public void readableRecordsAreKeptInOrder() {
        byte[] empty = new byte[0];
        // Five records go in: a URI record, an all-empty TNF_UNKNOWN record, a text record, a
        // text/plain MIME record and an external record. Only the empty unknown record is dropped,
        // so four records come back in their original order.
        NdefMessage message = new NdefMessage(
                NdefRecord.createUri("http://example.org/b1"),
                new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty),
                NdefRecord.createTextRecord("en", "Gate 7"),
                NdefRecord.createMime("text/plain", "Gate 8".getBytes()),
                NdefRecord.createExternal("example.org", "gate", "Gate 9".getBytes()));
        List<ParsedNdefRecord> records = NdefMessageParser.parse(message);
        assertEquals(4, records.size());
        // getTag gives each record's readable payload. That is the URI string for the URI record,
        // the text alone with the "en" language code stripped for the text record, and the raw
        // payload bytes read as text for the MIME and external records.
        assertEquals("http://example.org/b1", records.get(0).getTag());
        assertEquals("Gate 7", records.get(1).getTag());
        assertEquals("Gate 8", records.get(2).getTag());
        assertEquals("Gate 9", records.get(3).getTag());
    }
}
