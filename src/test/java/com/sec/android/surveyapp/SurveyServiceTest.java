package com.sec.android.surveyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;

import com.sec.android.surveyapp.core.SurveyService;
import com.sec.android.surveyapp.core.provider.NFCData;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.SurveyResponse;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The service against the local broker. */
@RunWith(RobolectricTestRunner.class)
public class SurveyServiceTest {

    /**
     * Survey 7 with one required question and two choices; surveyXml and the count selections look
     * for this id, and later tests derive a changed text or a new id from it by string
     * replacement.
     */
    private static final String SURVEY = "<survey id=\"7\" title=\"Lunch\" expiry=\"2099-12-31\" priority=\"critical\">"
            + "<question id=\"q1\" type=\"1\" value=\"Did you eat?\" required=\"true\" dropdown=\"false\">"
            + "<choice id=\"c1\" value=\"Yes\"/><choice id=\"c2\" value=\"No\"/></question></survey>";

    /**
     * Comes from AppHost.bindableService(); one test replaces it with a freshly created service
     * after destroying this one.
     */
    private ServiceController<SurveyService> mService;
    private SurveysActivity mActivity;
    private SurveyServer mServer;
    /**
     * Prefix of every root and nfc_ack message, which SurveyServer receives as "topic|payload";
     * the device's wristband data goes to this topic plus "_NFC".
     */
    private String mTopic;

    /** Opens the surveys screen, which starts and binds the service, and brings connectivity up. */
    @Before
    public void connect() throws Exception {
        // AppHost is prepared before the activity is built, because setup() runs the activity's
        // lifecycle at once.
        AppHost.activate();
        mService = AppHost.bindableService();
        mTopic = AppHost.topic();
        // The server subscribes before the connectivity broadcast, since an MQTT subscriber is not
        // sent non-retained messages published before it subscribed, and the "{}" awaited below
        // would be lost.
        mServer = new SurveyServer();
        mActivity = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        assertEquals(SurveyService.class.getName(), shadowOf(mActivity).getNextStartedService().getComponent().getClassName());
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Taking the connect message "topic|{}" here means each test's first next() on root sees
        // the message that test causes.
        assertEquals(mTopic + "|{}", SurveyServer.next(mServer.root));
    }

    @After
    public void disconnect() throws Exception {
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Either outcome ends the wait: an error notification or the service stopping itself.
        SurveyServer.await(() -> notification(SurveyService.NOTIFICATION_ERROR) != null || shadowOf(mService.get()).isStoppedBySelf());
        mServer.close();
    }

    /**
     * Reads posted notifications through Robolectric's shadow; null when none with that id is
     * showing, which lets await poll for it.
     */
    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * A null selection counts every row of the provider.
     */
    private static int count(Uri uri, String selection) {
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private static String surveyXml() {
        // Null until survey 7 is stored, so await can poll for it.
        try (Cursor c = AppHost.app().getContentResolver().query(Survey.CONTENT_URI, null, "_id = '7'", null, null)) {
            return c.moveToFirst() ? c.getString(Survey.INDEX_COLUMN_XML_DATA) : null;
        }
    }

    private static void assertOpensSurveysActivity(Notification notification, String action) {
        // The PendingIntent's saved intent must carry the given action and resolve to
        // SurveysActivity.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(action, intent.getAction());
        assertEquals(SurveysActivity.class.getName(),
                AppHost.app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void connectsSyncsStoresLocationAndReportsLostConnectivity() {
        assertEquals(AppHost.app().getString(R.string.connected_to_server), ShadowToast.getTextOfLatestToast());
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(-122.25);
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Exact float comparison works because 37.5 and -122.25 are sums of powers of two and
        // survive the float conversion unchanged; the zero delta on the next line relies on the
        // same fact.
        SurveyServer.await(() -> SettingsProvider.getLatitude(AppHost.app()) == 37.5f);
        assertEquals(-122.25f, SettingsProvider.getLongitude(AppHost.app()), 0f);

        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        SurveyServer.await(() -> notification(SurveyService.NOTIFICATION_ERROR) != null);
        Intent retry = shadowOf(notification(SurveyService.NOTIFICATION_ERROR).contentIntent).getSavedIntent();
        // The error notification's tap intent asks the service to connect again.
        assertEquals(SurveyService.START_CONNECT, retry.getAction());
    }

    @Test
    public void receivedSurveyIsStoredNotifiedAndReplaced() throws Exception {
        // The malformed payload goes first; the total count of 1 below shows it left no row.
        mServer.publish(mTopic, "not a survey");
        mServer.publish(mTopic, SURVEY);
        SurveyServer.await(() -> surveyXml() != null && notification(103) != null);
        assertEquals(1, count(Survey.CONTENT_URI, "SURVEY_STATUS = 1"));
        assertEquals(1, count(Survey.CONTENT_URI, null));
        assertOpensSurveysActivity(notification(103), "com.sec.android.surveyapp.SURVEY");

        // The id stays 7, so the new XML must overwrite the stored row and the count stays at 1.
        String replaced = SURVEY.replace("Did you eat?", "Did you drink?");
        mServer.publish(mTopic, replaced);
        SurveyServer.await(() -> replaced.equals(surveyXml()));
        assertEquals(1, count(Survey.CONTENT_URI, null));
    }

    @Test
    public void responseIsPublishedAndRemovedOnDelivery() {
        // A clean response leads the service to publish its id and delete the row once delivery
        // completes.
        AppHost.addResponse(7, "Lunch", SurveyResponse.SURVEY_RESPONSE_CLEAN);

        assertEquals(mTopic + "|{\"survey\":{\"id\":\"7\"}}", SurveyServer.next(mServer.root));
        SurveyServer.await(() -> count(SurveyResponse.CONTENT_URI, null) == 0);
        Context app = AppHost.app();
        // The toast wraps the quoted survey title between two string resources.
        assertEquals(app.getString(R.string.survey_submitted_part1) + " \"Lunch\" "
                + app.getString(R.string.survey_submitted_part2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changedSettingsReconnectAndResendUnackedResponses() {
        AppHost.addResponse(8, "Dinner", SurveyResponse.SURVEY_RESPONSE_DIRTY);

        // The changed-parameters command makes the service connect again, so "{}" comes first,
        // then the dirty response 8 is sent again.
        mService.withIntent(new Intent(SurveyService.START_PARAMS_CHANGED)).startCommand(0, 1);
        assertEquals(mTopic + "|{}", SurveyServer.next(mServer.root));
        assertEquals(mTopic + "|{\"survey\":{\"id\":\"8\"}}", SurveyServer.next(mServer.root));
        SurveyServer.await(() -> count(SurveyResponse.CONTENT_URI, null) == 0);
    }

    /** Live threads whose names contain the text: Paho names its threads after the client ID. */
    private static List<Thread> threads(String name) {
        // Thread.getAllStackTraces() gives a snapshot of live threads at call time.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().contains(name)).collect(Collectors.toList());
    }

    @Test
    public void destroyedServiceLetsGoAndTheNextSendsWhatWasStoredMeanwhile() {
        // Taken before destroy, so the await below can see at least one of these threads end.
        List<Thread> handlers = threads("ServiceMessageHandler");
        // A live thread carrying the device id shows the service's MQTT client runs before
        // destroy.
        assertFalse(threads(AppHost.deviceId).isEmpty());
        mService.destroy();
        SurveyServer.await(() -> threads(AppHost.deviceId).isEmpty());
        SurveyServer.await(() -> handlers.stream().anyMatch(t -> !t.isAlive()));

        // The response is stored while no service runs; the new service, after a connectivity
        // broadcast, sends "{}" and then this stored response.
        AppHost.addResponse(7, "Lunch", SurveyResponse.SURVEY_RESPONSE_CLEAN);
        mService = Robolectric.buildService(SurveyService.class).create();
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(mTopic + "|{}", SurveyServer.next(mServer.root));
        assertEquals(mTopic + "|{\"survey\":{\"id\":\"7\"}}", SurveyServer.next(mServer.root));
        SurveyServer.await(() -> count(SurveyResponse.CONTENT_URI, null) == 0);
    }

    @Test
    public void withoutADeviceIdTheServiceStopsAndGoesDown() {
        // With ANDROID_ID null, create() alone is enough for the service to stop itself.
        Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        ServiceController<SurveyService> service = Robolectric.buildService(SurveyService.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void wristbandUpdatesAndExpiriesAreApplied() throws Exception {
        AppHost.addNFCData("Band 1", "Gate A", "http://example.org/b1", "2099-12-31");
        AppHost.addNFCData("Band 2", "Gate B", "http://example.org/b2", "2099-12-31");
        AppHost.addNFCData("Band 3", "Gate C", "http://example.org/b3", "2099-12-31");
        // Band 1 gets a new message, Band 2 an expiry in 2020 and Band 3 the same values; the ack
        // lists only Band 1, Band 2's row is gone and Band 3's remains.
        mServer.publish(mTopic + "_NFC", "{\"payload\":["
                + link("Band 1", "Gate D", "2099-12-31") + "," + link("Band 2", "Gate B", "2020-12-31") + ","
                + link("Band 3", "Gate C", "2099-12-31") + "]}");

        assertEquals(mTopic + "|{\"topics\":[\"Band 1\"]}", SurveyServer.next(mServer.nfcAcks));
        assertEquals(1, count(NFCData.CONTENT_URI, "TITLE = 'Band 1' AND MSG = 'Gate D'"));
        assertEquals(0, count(NFCData.CONTENT_URI, "TITLE = 'Band 2'"));
        assertEquals(1, count(NFCData.CONTENT_URI, "TITLE = 'Band 3'"));
    }

    private static String link(String title, String msg, String expiry) {
        return "{\"link\":{\"title\":\"" + title + "\",\"msg\":\"" + msg + "\",\"data\":\"http://example.org/"
                + "b" + title.charAt(5)
                + "\",\"effective_dt\":\"2026-01-01\",\"expiration_dt\":\"" + expiry + "\"}}";
    }

    @Test
    public void wristbandDataIsStoredAckedAndNotified() throws Exception {
        // The expired Band 0 is neither acked nor stored, so the table holds just Band 1.
        mServer.publish(mTopic + "_NFC", "{\"payload\":["
                + link("Band 1", "Gate A", "2099-12-31") + "," + link("Band 0", "Gate B", "2020-12-31") + "]}");

        assertEquals(mTopic + "|{\"topics\":[\"Band 1\"]}", SurveyServer.next(mServer.nfcAcks));
        assertEquals(1, count(NFCData.CONTENT_URI, "TITLE = 'Band 1'"));
        assertEquals(1, count(NFCData.CONTENT_URI, null));
        SurveyServer.await(() -> notification(203) != null);
        Notification notification = notification(203);
        assertOpensSurveysActivity(notification, "com.sec.android.surveyapp.WRIST_BAND");
        // This extra is what makes SurveysActivity open on its wristband page.
        assertEquals("nfcEnabler", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notify"));
    }

    @Test
    public void logoutLeavesTheBrokerAndStopsTheService() throws Exception {
        // A survey notification is made first so its removal by logout can be checked.
        mServer.publish(mTopic, SURVEY);
        SurveyServer.await(() -> notification(103) != null);
        mActivity.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The logout goes ahead only once the confirm dialog's positive button is clicked; settle
        // then runs the queued work.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(mActivity.isFinishing());

        assertEquals(mTopic + "|{logout}", SurveyServer.next(mServer.root));
        SurveyServer.await(() -> shadowOf(mService.get()).isStoppedBySelf());
        assertNull(notification(103));
        mServer.publish(mTopic, SURVEY.replace("id=\"7\"", "id=\"8\""));
        // Waiting for something not to happen cannot use await, so a fixed sleep gives survey 8
        // time to arrive before checking that no row was stored.
        Thread.sleep(1000);
        AppHost.settle();
        assertEquals(0, count(Survey.CONTENT_URI, "_id = '8'"));
    }
}
