/*
 * Stand-in for an NFC tag, a device, used by the tests: a Robolectric shadow of
 * android.nfc.tech.Ndef. The phone's NFC service is not there, so writing and making read-only act
 * on a memory held here, with the capacity and writability that the tag was made with;
 * Robolectric's own shadow of the base class keeps the connection state.
 */
package com.sec.android.surveyapp.stubs;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBasicTagTechnology;

/**
 * Whether a message fits or may be written is decided by the caller's code, which asks isWritable
 * and getMaxSize.
 */
@Implements(Ndef.class)
public class NfcTagStandIn extends ShadowBasicTagTechnology {

    private static final Map<String, byte[]> sMemory = new HashMap<>();
    private static final Set<String> sReadOnly = new HashSet<>();
    private static long sCookie = 0;

    @RealObject
    private Ndef mNdef;

    /** A tag with the given technologies, such as TagTechnology.NFC_A; NDEF gets capacity and writability. */
    public static Tag tag(int capacity, boolean writable, int... technologies) {
        Bundle[] extras = new Bundle[technologies.length];
        for (int i = 0; i < technologies.length; i++) {
            extras[i] = new Bundle();
            if (technologies[i] == TagTechnology.NDEF) {
                extras[i].putInt(Ndef.EXTRA_NDEF_MAXLENGTH, capacity);
                extras[i].putInt(Ndef.EXTRA_NDEF_CARDSTATE,
                        writable ? Ndef.NDEF_MODE_READ_WRITE : Ndef.NDEF_MODE_READ_ONLY);
                extras[i].putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
            }
        }
        byte[] id = Long.toString(++sCookie).getBytes();
        return Tag.createMockTag(id, technologies, extras, sCookie);
    }

    /** What was written to the tag, or null. */
    public static NdefMessage contentOf(Tag tag) throws FormatException {
        byte[] bytes = sMemory.get(key(tag));
        return bytes == null ? null : new NdefMessage(bytes);
    }

    private static String key(Tag tag) {
        return Arrays.toString(tag.getId());
    }

    private Bundle extras() {
        return mNdef.getTag().getTechExtras(TagTechnology.NDEF);
    }

    private void checkConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("Call connect() first!");
        }
    }

    @Implementation
    protected int getMaxSize() {
        return extras().getInt(Ndef.EXTRA_NDEF_MAXLENGTH);
    }

    @Implementation
    protected boolean isWritable() {
        return extras().getInt(Ndef.EXTRA_NDEF_CARDSTATE) == Ndef.NDEF_MODE_READ_WRITE
                && !sReadOnly.contains(key(mNdef.getTag()));
    }

    @Implementation
    protected void writeNdefMessage(NdefMessage message) throws IOException {
        checkConnected();
        byte[] bytes = message.toByteArray();
        if (!isWritable()) {
            throw new IOException("Tag is read-only");
        }
        if (bytes.length > getMaxSize()) {
            throw new IOException("Message of " + bytes.length + " bytes exceeds the tag's " + getMaxSize());
        }
        sMemory.put(key(mNdef.getTag()), bytes);
    }

    @Implementation
    protected boolean makeReadOnly() {
        checkConnected();
        sReadOnly.add(key(mNdef.getTag()));
        return true;
    }

    @Resetter
    public static void reset() {
        sMemory.clear();
        sReadOnly.clear();
    }
}
