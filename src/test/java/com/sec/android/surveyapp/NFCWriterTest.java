/*
 * Checks NFCWriter directly against NfcTagStandIn tags: the result codes writeNdefTag returns,
 * locking a tag after a write, and which tag technologies count as supported for writing.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;

import com.sec.android.surveyapp.core.NFCWriter;
import com.sec.android.surveyapp.stubs.NfcTagStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** NFCWriter's checks and result codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTagStandIn.class)
public class NFCWriterTest {

    @Test
    public void writeResultCodes() throws Exception {
        // Building the URI message does not touch the tag, so a writer built on null is enough.
        // The message's byte length then sizes the tags used below.
        NdefMessage message = new NFCWriter(null).getURITagAsNdef("http://example.org/b1");

        // A capacity exactly equal to the message size is enough for the write. The result codes
        // are 0 when written, -1 for a read-only tag, -2 for a tag one byte too small (which is
        // left empty), and -4 for a tag without NDEF.
        Tag fits = NfcTagStandIn.tag(message.toByteArray().length, true, TagTechnology.NDEF);
        assertEquals(0, new NFCWriter(fits).writeNdefTag(message, false));
        assertEquals(message, NfcTagStandIn.contentOf(fits));

        Tag readOnly = NfcTagStandIn.tag(64, false, TagTechnology.NDEF);
        assertEquals(-1, new NFCWriter(readOnly).writeNdefTag(message, false));
        Tag small = NfcTagStandIn.tag(message.toByteArray().length - 1, true, TagTechnology.NDEF);
        assertEquals(-2, new NFCWriter(small).writeNdefTag(message, false));
        assertNull(NfcTagStandIn.contentOf(small));
        assertEquals(-4, new NFCWriter(NfcTagStandIn.tag(0, false, TagTechnology.NFC_A)).writeNdefTag(message, false));
    }

    @Test
    public void lockingMakesTheTagReadOnly() {
        Tag tag = NfcTagStandIn.tag(64, true, TagTechnology.NDEF);
        NFCWriter writer = new NFCWriter(tag);
        assertTrue(writer.writableTag());
        // Passing true as the second argument makes the tag read-only after the write, so
        // writableTag turns false.
        assertEquals(0, writer.writeNdefTag(writer.getURITagAsNdef("http://example.org/b1"), true));
        assertFalse(writer.writableTag());
    }

    @Test
    public void supportedTechnologies() {
        // NFC-A and MIFARE Ultralight tags count as supported even without NDEF, while a tag with
        // NFC-B and NFC-V does not. Being supported does not make a tag writable, as the last
        // assertion shows.
        assertTrue(new NFCWriter(NfcTagStandIn.tag(0, false, TagTechnology.NFC_A)).supportedTechsForWriting());
        assertTrue(new NFCWriter(NfcTagStandIn.tag(0, false, TagTechnology.MIFARE_ULTRALIGHT)).supportedTechsForWriting());
        assertFalse(new NFCWriter(NfcTagStandIn.tag(0, false, TagTechnology.NFC_B, TagTechnology.NFC_V)).supportedTechsForWriting());
        assertFalse(new NFCWriter(NfcTagStandIn.tag(0, false, TagTechnology.NFC_A)).writableTag());
    }
}
