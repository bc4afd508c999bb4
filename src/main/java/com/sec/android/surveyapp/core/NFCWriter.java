/*
 * Wraps one discovered NFC tag so it can be checked, a URI NDEF message built, and the message
 * written. writableTag and writeNdefTag each open and close their own connection to the tag.
 * supportedTechsForWriting only inspects the tag's tech list.
 */
package com.sec.android.surveyapp.core;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;

public class NFCWriter {
	
	private Tag mTag = null;
	
	
	public NFCWriter(Tag nfcTag) {
		mTag = nfcTag;
	}
	
	/**
	 * Returns false if the tag has no Ndef technology or if any step throws.
	 */
	public boolean writableTag() {
		boolean isWritable = false;

		try {
			Ndef ndefTag = Ndef.get(mTag);

			if (ndefTag != null) {
				ndefTag.connect();
				if (ndefTag.isWritable()) {
					isWritable = true;
				}
				ndefTag.close();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isWritable;
	}
	
	/**
	 * Returns true if at least one of the listed technologies is present. Any other technology is
	 * only logged.
	 */
	public boolean supportedTechsForWriting() {
		String[] techList = mTag.getTechList();
		boolean isoDep = false;
		boolean mifare = false;
		boolean nfcA = false;
		boolean ndef = false;

		for (String tech : techList) {
			Log.d("SurveyApp", "Discovered Tech: " + tech);					
			if (tech.equals("android.nfc.tech.IsoDep")) {
				isoDep = true;
			} else if (tech.equals("android.nfc.tech.MifareClassic") || tech.equals("android.nfc.tech.MifareUltralight")) {
				mifare = true;
			} else if (tech.equals("android.nfc.tech.NfcA")) {
				nfcA = true;
			} else if (tech.equals("android.nfc.tech.Ndef") || tech.equals("android.nfc.tech.NdefFormatable")) {
				ndef = true;
			} else {
				Log.e("SurveyApp", "Tech: " + tech + " not supported");
			}
		}
		
		if ( isoDep || 	mifare ||  nfcA || ndef) {
			return true;
		}		
		
		return false;
	}
	
    public NdefMessage getURITagAsNdef(String url) {
        byte[] uriField = url.getBytes(Charset.forName("US-ASCII"));
        byte[] payload = new byte[uriField.length + 1];  // add 1 for the URI Prefix
        payload[0] = 0x00; // no prefix is prepended to the URI
        System.arraycopy(uriField, 0, payload, 1, uriField.length);
        // A well-known URI record with an empty record id.
        NdefRecord rtdUriRecord = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_URI, new byte[0], payload);
        return new NdefMessage(new NdefRecord[] { rtdUriRecord });
    }
			
	/**
	 * Returns 0 on success. It returns -1 for a read-only tag and -2 when the serialised message
	 * exceeds the tag's capacity. It returns -3 when formatting fails and -4 when the tag is
	 * neither Ndef nor NdefFormatable. It returns -5 for any other exception.
	 */
	public int writeNdefTag(NdefMessage message, boolean lock) {
		int size = message.toByteArray().length;		
		TagTechnology connection = null;
		try {
			Ndef ndefTag = Ndef.get(mTag);
			if (ndefTag != null) {
				connection = ndefTag;
				ndefTag.connect();
				if (!ndefTag.isWritable()) {
					return -1;
				}
				if (ndefTag.getMaxSize() < size) {
					return -2;
				}
				ndefTag.writeNdefMessage(message);
				if (lock) {
					// makeReadOnly locks the tag permanently, and its boolean result is ignored.
					ndefTag.makeReadOnly();
				}
			} else {
				NdefFormatable ndefFormatable = NdefFormatable.get(mTag);
				if (ndefFormatable != null) {
					try {
						connection = ndefFormatable;
						ndefFormatable.connect();
						// Formatting writes the message in the same step. The lock flag is not
						// applied on this path.
						ndefFormatable.format(message);
					} catch (IOException e) {
						return -3;
					}
				} else {
					return -4;
				}
			}			
		} catch (Exception e) {
			return -5;
		} finally {
			// Every path that connected closes the tag again.
			try {
				if (connection != null && connection.isConnected()) {
					connection.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}	
}
