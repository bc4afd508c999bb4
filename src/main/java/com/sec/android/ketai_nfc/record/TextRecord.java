/*
 * Turns an Android NDEF record into a language code plus a text string, chosen by the record's TNF
 * and, for well-known records, by its RTD type. Text records are decoded from their status byte.
 * URIs are rebuilt by joining a prefix from getURLPrefix to the rest of the payload. MIME and
 * external-type payloads are taken whole as UTF-8. An unsupported type or any exception gives null
 * instead of a record, and isText relies on that null to answer yes or no; instances are immutable
 * and are built only through parse.
 */
package com.sec.android.ketai_nfc.record;

import android.nfc.NdefRecord;
import android.util.Log;

import java.util.Arrays;

public class TextRecord implements ParsedNdefRecord {

    /**
     * Decoded text, or the full URI string for URI records; getTag returns this value.
     */
    private final String mText;

    /**
     * Language code from the text record header; for every other record type, parse fills in "en".
     */
    private final String mLanguageCode;

    private TextRecord(String languageCode, String text)
    {
        mLanguageCode = languageCode;
        mText = text;
    }

    public String getText() {
        return mText;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * After logging, returns null for unknown TNFs, for unmatched well-known types, or when
     * decoding throws, for example on an empty payload or one too short for the header offsets.
     */
    public static TextRecord parse(NdefRecord record)
    {
        try
        {
            byte[] type = record.getType();
            byte[] payload = record.getPayload();
            short tnf = record.getTnf();
            String languageCode = null;
            String text = null;
            switch(tnf)
            {
                case NdefRecord.TNF_WELL_KNOWN:
                {
                    Log.d("TextRecordParser","TNF_WELL_KNOWN");
                    if(Arrays.equals(type, NdefRecord.RTD_TEXT))
                    {
                        Log.d("TextRecordParser","type = RTD_TEXT");
                        // The status byte's bit 7 selects the encoding, and its low six bits give
                        // the language code length. Example: 0x02 means UTF-8 with a two-byte
                        // code, so bytes 1 to 2 hold the code and the text starts at index 3.
                        String textEncoding = ((payload[0] & 0x80) == 0) ? "UTF-8" : "UTF-16";
                        int languageCodeLength = payload[0] & 0x3f;
                        languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
                        text = new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
                        return new TextRecord(languageCode, text);
                    }
                    else if(Arrays.equals(type, NdefRecord.RTD_URI))
                    {
                        Log.d("TextRecordParser","type = RTD_URI");
                        String URLstring=new String(payload, 1, payload.length - 1, "UTF-8");
                        String Header=getURLPrefix(payload[0]);
                        text = Header + URLstring;
                        languageCode = "en";
                        return new TextRecord(languageCode, text);
                    }
                    else if(Arrays.equals(type, NdefRecord.RTD_SMART_POSTER))
                    {
                        Log.d("TextRecordParser","type = RTD_SMART_POSTER");
                        // Skips the first byte and decodes the remaining bytes as UTF-8 text as
                        // they stand.
                        text = new String(payload, 1, payload.length - 1, "UTF-8");
                        languageCode = "en";
                        return new TextRecord(languageCode, text);
                    }
                    // Any other well-known type falls through to the unknown-type log and a null
                    // result.
                    break;
                }
                case NdefRecord.TNF_MIME_MEDIA:
                {
                    Log.d("TextRecordParser","TNF_MIME_MEDIA");
                    // MIME and external payloads have no prefix byte, so all of it is the text.
                    text = new String(payload, "UTF-8");
                    languageCode = "en";
                    return new TextRecord(languageCode, text);
                }
                case NdefRecord.TNF_EXTERNAL_TYPE:
                {
                    Log.d("TextRecordParser","TNF_EXTERNAL_TYPE");
                    text = new String(payload, "UTF-8");
                    languageCode = "en";
                    return new TextRecord(languageCode, text);
                }
                default:
                {
                    break;
                }
            }
            // Reached only after a break, meaning an unmatched well-known type or an unlisted TNF.
            Log.e("TextRecordParser","Unknown NFC TNF type!");
        }
        catch(Exception e)
        {
            Log.e("TextRecordParser","Parsing of NFC data failed!");
        }
        return null;
    }

    /**
     * True exactly when parse builds a record, so this repeats the full decode and then discards
     * the parsed result.
     */
    public static boolean isText(NdefRecord record)
    {
        try
        {
            if(parse(record) != null)
            {
                Log.d("NFC","TextRecord.isText is true!");
                return true;
            }
        }
        catch(IllegalArgumentException ex)
        {
            // do nothing
        }
        return false;
    }

    /**
     * Makes the decoded text the record's ParsedNdefRecord rendering.
     */
    @Override
    public String getTag() {
        return getText();
    }

    /**
     * Maps a URI identifier code to the prefix it stands for, and code 0 adds nothing. Any value
     * above 0x23, or any negative value, yields the literal "RFU". parse passes a signed byte, so
     * codes 0x80 to 0xFF arrive negative and reach the default branch.
     */
    public static String getURLPrefix(int id){
        // The initial value matches the default branch, so every unlisted code returns "RFU".
        String prefix = "RFU";

        switch(id){
            case (0x0):
                prefix = "";
                break;
            case (0x01):
                prefix = "http://www.";
                break;
            case (0x02):
                prefix = "https://www.";
                break;
            case (0x03):
                prefix = "http://";
                break;
            case (0x04):
                prefix = "https://";
                break;
            case (0x05):
                prefix = "tel:";
                break;
            case (0x06):
                prefix = "mailto:";
                break;
            case (0x07):
                prefix = "ftp://anonymous:anonymous@";
                break;
            case (0x08):
                prefix = "ftp://ftp.";
                break;
            case (0x09):
                prefix = "ftps://";
                break;
            case (0x0A):
                prefix = "sftp://";
                break;
            case (0x0B):
                prefix = "smb://";
                break;
            case (0x0C):
                prefix = "nfs://";
                break;
            case (0x0D):
                prefix = "ftp://";
                break;
            case (0x0E):
                prefix = "dav://";
                break;
            case (0x0F):
                prefix = "news:";
                break;
            case (0x10):
                prefix = "telnet://";
                break;
            case (0x11):
                prefix = "imap:";
                break;
            case (0x12):
                prefix = "rtsp://";
                break;
            case (0x13):
                prefix = "urn:";
                break;
            case (0x14):
                prefix = "pop:";
                break;
            case (0x15):
                prefix = "sip:";
                break;
            case (0x16):
                prefix = "sips:";
                break;
            case (0x17):
                prefix = "tftp:";
                break;
            case (0x18):
                prefix = "btspp://";
                break;
            case (0x19):
                prefix = "btl2cap://";
                break;
            case (0x1A):
                prefix = "btgoep://";
                break;
            case (0x1B):
                prefix = "tcpobex://";
                break;
            case (0x1C):
                prefix = "irdaobex://";
                break;
            case (0x1D):
                prefix = "file://";
                break;
            case (0x1E):
                prefix = "urn:epc:id:";
                break;
            case (0x1F):
                prefix = "urn:epc:tag:";
                break;
            case (0x20):
                prefix = "urn:epc:pat:";
                break;
            case (0x21):
                prefix = "urn:epc:raw:";
                break;
            case (0x22):
                prefix = "urn:epc:";
                break;
            case (0x23):
                prefix = "urn:nfc:";
                break;
            default:
                prefix = "RFU";
                break;

        }

        return prefix;
    }
}
