/*
 * Exercises NFCActivationActivity, which writes a stored wristband entry's data onto a scanned
 * tag. Before each test, the service is bound, the app is activated, one NFC data row is stored
 * and an NFC adapter is enabled. open() reaches the activity the way a user does, through the
 * wristband list of SurveysActivity. toastOnTag delivers tag-discovery intents and reads back the
 * toast. NfcTagStandIn supplies tags with a chosen capacity, writability and technology list, and
 * records what was written to them.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.surveyapp.stubs.NfcTagStandIn;
import com.sec.android.surveyapp.ui.activities.NFCActivationActivity;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Writing a wristband tag. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NfcTagStandIn.class)
public class NFCActivationActivityTest {

    /**
     * The shadowed default adapter. Tests keep it so they can switch NFC on or off and check which
     * activity has enabled the adapter for tag dispatch.
     */
    private NfcAdapter mAdapter;

    @Before
    public void host() {
        AppHost.bindableService();
        AppHost.activate();
        AppHost.addNFCData("Band 1", "Gate A", "http://example.org/b1", "2099-12-31");
        // The NFC feature is reported before the adapter is fetched, since the adapter lookup
        // depends on that feature.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        mAdapter = NfcAdapter.getDefaultAdapter(AppHost.app());
        shadowOf(mAdapter).setEnabled(true);
    }

    /** Opens the entry as a tap on its row in the wristband list does. */
    private static ActivityController<NFCActivationActivity> open() {
        // SurveysActivity is started with the "notify" extra set to "nfcEnabler". settle() lets
        // the wristband list's background load post before row 0, the only stored entry, is
        // clicked.
        SurveysActivity surveys = Robolectric.buildActivity(SurveysActivity.class,
                new Intent().putExtra("notify", "nfcEnabler")).setup().get();
        AppHost.settle();
        ListView list = surveys.findViewById(R.id.wristband_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The intent that the row click started is replayed into a real NFCActivationActivity, so
        // the activity opens on the same entry.
        ActivityController<NFCActivationActivity> controller = Robolectric.buildActivity(
                NFCActivationActivity.class, shadowOf(surveys).getNextStartedActivity()).setup();
        AppHost.settle();
        return controller;
    }

    /**
     * Sends a tag-discovered intent to the running activity through onNewIntent. A null tag sends
     * the intent without EXTRA_TAG. The activity's response is read from the latest toast.
     */
    private static String toastOnTag(ActivityController<NFCActivationActivity> controller, Tag tag) {
        Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
        if (tag != null) {
            intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
        }
        controller.newIntent(intent);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void wristbandDataIsWrittenToTheTag() throws Exception {
        ActivityController<NFCActivationActivity> controller = open();
        NFCActivationActivity activity = controller.get();
        assertEquals("Band 1", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Band 1 - " + activity.getString(R.string.activation), activity.getTitle().toString());
        assertEquals(activity, shadowOf(mAdapter).getEnabledActivity());

        // A writable 64-byte tag that has both NFC-A and NDEF. The one-record URI message for the
        // entry fits on it, so the write succeeds and the tag then holds exactly that well-known
        // URI record.
        Tag tag = NfcTagStandIn.tag(64, true, TagTechnology.NFC_A, TagTechnology.NDEF);
        assertEquals(activity.getString(R.string.nfc_activated), toastOnTag(controller, tag));
        NdefRecord[] records = NfcTagStandIn.contentOf(tag).getRecords();
        assertEquals(1, records.length);
        assertEquals(NdefRecord.TNF_WELL_KNOWN, records[0].getTnf());
        assertArrayEquals(NdefRecord.RTD_URI, records[0].getType());
        assertEquals("http://example.org/b1", records[0].toUri().toString());
        ImageView image = activity.findViewById(R.id.nfc_anim);
        // After a successful write, the image switches to the paired drawable. The screen closes
        // only after the main looper has advanced 500 ms.
        assertEquals(R.drawable.nfc_paired, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tagsThatCannotTakeTheDataAreReported() {
        ActivityController<NFCActivationActivity> controller = open();
        NFCActivationActivity activity = controller.get();
        // Four failure cases are tried in turn: a read-only tag, an 8-byte tag too small for the
        // message, a tag with only NFC-B and no NDEF, and an intent with no tag at all. Each case
        // gets its own toast, and the 500 ms idle shows that none of them closes the screen.
        assertEquals(activity.getString(R.string.nfc_tech_not_writable),
                toastOnTag(controller, NfcTagStandIn.tag(64, false, TagTechnology.NDEF)));
        assertEquals(activity.getString(R.string.nfc_max_size),
                toastOnTag(controller, NfcTagStandIn.tag(8, true, TagTechnology.NDEF)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.nfc_tech_not_supported),
                toastOnTag(controller, NfcTagStandIn.tag(0, false, TagTechnology.NFC_B)));
        assertEquals(activity.getString(R.string.nfc_no_tag), toastOnTag(controller, null));
    }

    @Test
    public void withoutAnEntryTheScreenCloses() {
        // Built without the intent that the list would send, so there is no entry to write. The
        // activity toasts and finishes during setup.
        NFCActivationActivity activity = Robolectric.buildActivity(NFCActivationActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_nfc_data_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nfcOffAsksToTurnItOn() {
        // NFC is switched off before the screen opens, so the activity asks for the feature in a
        // dialog instead of waiting for a tag.
        shadowOf(mAdapter).setEnabled(false);
        NFCActivationActivity activity = open().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feature_required), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.nfc_disabled), shadowOf(dialog).getMessage().toString());
    }
}
