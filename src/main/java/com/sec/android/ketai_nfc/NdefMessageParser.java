package com.sec.android.ketai_nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;

import com.sec.android.ketai_nfc.record.ParsedNdefRecord;
import com.sec.android.ketai_nfc.record.TextRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns an NDEF message into the records that TextRecord can parse, in message order.
 */
public class NdefMessageParser {

    private NdefMessageParser() {
    }

    public static List<ParsedNdefRecord> parse(NdefMessage message) {
        List<ParsedNdefRecord> elements = new ArrayList<ParsedNdefRecord>();
        for (NdefRecord record : message.getRecords()) {
            TextRecord parsed = TextRecord.parse(record);
            // Records TextRecord cannot read, such as TNF_UNKNOWN or empty ones, are left out.
            if (parsed != null) {
                elements.add(parsed);
            }
        }
        return elements;
    }
}
