/*
 * Runs SurveyActivity end to end on surveys stored through AppHost. Each test opens a survey by
 * tapping the first row of the list in SurveysActivity and answers through the generated controls.
 * It then checks the JSON response row, the survey row's status and saved XML, the toasts and
 * whether the screen finished. The tests cover submitting, refusing a missing required answer,
 * saving and reloading, discarding, leaving before loading ends, and answering by NFC scan.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.SurveyResponse;
import com.sec.android.surveyapp.ui.activities.SurveyActivity;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Answering, submitting, saving, discarding and scanning an NFC answer. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * One survey with every control kind the tests use. q1 is a required radio choice, q2 a single
     * choice shown as a dropdown, q3 required free text, q4 checkboxes and q5 a multiple-choice
     * dropdown. The choice ids are what the response JSON carries.
     */
    private static final String ALL_TYPES = "<survey id=\"7\" title=\"Lunch\" expiry=\"2099-12-31\" priority=\"critical\">"
            + "<question id=\"q1\" type=\"1\" value=\"Did you eat?\" required=\"true\">"
            + "<choice id=\"c1\" value=\"Yes\"/><choice id=\"c2\" value=\"No\"/></question>"
            + "<question id=\"q2\" type=\"1\" value=\"Where?\" dropdown=\"true\">"
            + "<choice id=\"d1\" value=\"Home\"/><choice id=\"d2\" value=\"Office\"/><choice id=\"d3\" value=\"Park\"/></question>"
            + "<question id=\"q3\" type=\"2\" value=\"Weather?\" required=\"true\"/>"
            + "<question id=\"q4\" type=\"3\" value=\"Dishes?\">"
            + "<choice id=\"e1\" value=\"Soup\"/><choice id=\"e2\" value=\"Fish\"/><choice id=\"e3\" value=\"Cake\"/></question>"
            + "<question id=\"q5\" type=\"3\" value=\"Drinks?\" dropdown=\"true\">"
            + "<choice id=\"f1\" value=\"Tea\"/><choice id=\"f2\" value=\"Milk\"/></question></survey>";

    /**
     * A single required question of type 4, which is answered by scanning an NFC tag.
     */
    private static final String NFC = "<survey id=\"9\" title=\"Gate\" expiry=\"2099-12-31\" priority=\"normal\">"
            + "<question id=\"n1\" type=\"4\" value=\"Scan the gate\" required=\"true\"/></survey>";

    @Before
    public void host() {
        AppHost.bindableService();
        AppHost.activate();
    }

    /** Opens the survey as a tap on its row in the surveys list does. */
    private static ActivityController<SurveyActivity> open(String id) {
        // settle() lets the list's background load post before row 0, the only stored survey, is
        // clicked. The intent that row 0 starts must carry the expected survey id.
        SurveysActivity list = Robolectric.buildActivity(SurveysActivity.class).setup().get();
        AppHost.settle();
        ListView surveys = list.findViewById(R.id.survey_list);
        surveys.performItemClick(surveys.getAdapter().getView(0, null, surveys), 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra(SurveyActivity.EXTRA_SURVEY_ID));
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        AppHost.settle();
        return controller;
    }

    /** The answer control of the question at the position. */
    private static View control(SurveyActivity activity, int question) {
        // Each question is one child of the container. The tests rely on its answer control being
        // that child's second view.
        LinearLayout container = activity.findViewById(R.id.survey_control_container);
        return ((ViewGroup) container.getChildAt(question)).getChildAt(1);
    }

    private static void press(View view) {
        view.performClick();
        AppHost.settle();
    }

    private static void answerAll(SurveyActivity activity) {
        // q1 gets its first radio button, Yes (c1). q2's dropdown opens a list dialog in which
        // item 2 is Park (d3). q3 is typed as "Sunny". q4 checks boxes 0 and 2, Soup and Cake.
        // q5's dialog gets item 1, Milk (f2), and is confirmed with OK.
        press(((RadioGroup) control(activity, 0)).getChildAt(0));
        press(control(activity, 1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) control(activity, 2)).setText("Sunny");
        press(((ViewGroup) control(activity, 3)).getChildAt(0));
        press(((ViewGroup) control(activity, 3)).getChildAt(2));
        press(control(activity, 4));
        AlertDialog drinks = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = drinks.findViewById(android.R.id.list);
        press(list.getAdapter().getView(1, null, list));
        press(drinks.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Answers every question of the survey and leaves with Back, then Save. */
    private static SurveyActivity answerAndSave() {
        AppHost.addSurvey("7", "Lunch", "critical", 0, 1, ALL_TYPES);
        SurveyActivity activity = open("7").get();
        answerAll(activity);
        // Back asks whether to keep the answers, and the positive button saves them.
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        return activity;
    }

    private static String response() {
        // Returns the JSON of the first stored response, or null when no response is stored. The
        // cursor is closed either way.
        try (Cursor c = AppHost.app().getContentResolver().query(SurveyResponse.CONTENT_URI, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(SurveyResponse.INDEX_COLUMN_JSON_DATA) : null;
        }
    }

    private static Cursor survey(String id) {
        // Returns a cursor on the survey row with that id, already moved to its first row.
        // getCount() is 0 once the survey has been deleted.
        Cursor c = AppHost.app().getContentResolver().query(Survey.CONTENT_URI, null, "_id = ?", new String[] { id }, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void answeredSurveyIsSubmittedAsResponse() {
        AppHost.addSurvey("7", "Lunch", "critical", 0, 1, ALL_TYPES);
        // The stored location becomes the response's "location" object, with lat and long.
        SettingsProvider.updateLocationSettings(AppHost.app(), 37.5, -122.25);
        SurveyActivity activity = open("7").get();
        LinearLayout container = activity.findViewById(R.id.survey_control_container);
        assertEquals(5, container.getChildCount());
        // The dropdown question shows a banner_text view instead of inline choices.
        assertTrue(control(activity, 1).findViewById(R.id.banner_text) != null);

        answerAll(activity);
        assertEquals("Park", ((TextView) control(activity, 1).findViewById(R.id.banner_text)).getText().toString());
        // The multiple-choice banner lists each picked value followed by ", ", so one pick reads
        // "Milk, ".
        assertEquals("Milk, ", ((TextView) control(activity, 4).findViewById(R.id.banner_text)).getText().toString());
        press(activity.findViewById(R.id.btn_submit_survey));

        // Answers appear in question order, each as an array of choice ids or of the typed text.
        // After a successful submit, the survey row is deleted and the screen finishes.
        assertEquals("{\"survey\":{\"id\":\"7\",\"location\":{\"lat\":37.5,\"long\":-122.25},\"question\":["
                + "{\"id\":\"q1\",\"response\":[\"c1\"]},{\"id\":\"q2\",\"response\":[\"d3\"]},"
                + "{\"id\":\"q3\",\"response\":[\"Sunny\"]},{\"id\":\"q4\",\"response\":[\"e1\",\"e3\"]},"
                + "{\"id\":\"q5\",\"response\":[\"f2\"]}]}}", response());
        assertEquals(0, survey("7").getCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void surveyIsKeptWhenItsResponseCannotBeStored() {
        // The earlier answer to survey 7 has not been sent yet, so a second one cannot be stored.
        AppHost.addResponse(7, "Lunch", SurveyResponse.SURVEY_RESPONSE_CLEAN);
        AppHost.addSurvey("7", "Lunch", "critical", 0, 1, ALL_TYPES);
        SurveyActivity activity = open("7").get();
        answerAll(activity);
        press(activity.findViewById(R.id.btn_submit_survey));
        // The stored response is still the earlier one and the survey row stays. A response that
        // cannot be stored therefore leaves the survey open to be answered again.
        assertEquals("{\"survey\":{\"id\":\"7\"}}", response());
        assertEquals(1, survey("7").getCount());
    }

    @Test
    public void leavingBeforeTheSurveyIsLoadedDiscardsOrSavesNothing() {
        AppHost.addSurvey("7", "Lunch", "critical", 0, 0, ALL_TYPES);
        // Background tasks wait in this list, so the survey never finishes loading.
        List<Runnable> tasks = new ArrayList<>();
        // The paused AsyncTask executor is redirected into the list, so background tasks run only
        // when the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        Intent intent = new Intent().putExtra(SurveyActivity.EXTRA_SURVEY_ID, "7");

        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        // Discarding while nothing has loaded still shows survey_discarded, leaves the row active
        // and finishes the screen.
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.survey_discarded), ShadowToast.getTextOfLatestToast());
        assertEquals(Survey.SURVEY_TYPE_ACTIVE, survey("7").getInt(Survey.INDEX_COLUMN_SURVEY_TYPE));
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Only the last queued task, the save, is run, while the load queued before it never runs.
        // The save therefore runs on an unloaded survey and reports unable_to_save_survey, yet the
        // screen still finishes.
        tasks.get(tasks.size() - 1).run(); // the save alone
        AppHost.settle();
        assertEquals(activity.getString(R.string.unable_to_save_survey), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requiredQuestionLeftEmptyIsRefused() {
        AppHost.addSurvey("7", "Lunch", "critical", 0, 1, ALL_TYPES);
        SurveyActivity activity = open("7").get();
        // q1 gets its second choice, but q3, which is also required, stays empty. Submit then
        // shows the missing-answers dialog, and the survey row stays with no response stored.
        press(((RadioGroup) control(activity, 0)).getChildAt(1));
        press(activity.findViewById(R.id.btn_submit_survey));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.missing_required_answers_title), shadowOf(dialog).getTitle().toString());
        assertEquals(null, response());
        assertEquals(1, survey("7").getCount());
    }

    @Test
    public void savedAnswersAreShownAgainAndDiscardClearsThem() {
        SurveyActivity activity = answerAndSave();
        assertEquals(activity.getString(R.string.survey_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        Cursor saved = survey("7");
        assertEquals(Survey.SURVEY_TYPE_PENDING, saved.getInt(Survey.INDEX_COLUMN_SURVEY_TYPE));
        // Saving sets the status to pending and keeps each selection in the saved XML with both
        // its id and its value.
        assertTrue(saved.getString(Survey.INDEX_COLUMN_SAVED_DATA).contains("<selection id=\"c1\" value=\"Yes\" />"));

        // Reopening the survey reads the saved XML back into every control.
        activity = open("7").get();
        assertTrue(((RadioButton) ((RadioGroup) control(activity, 0)).getChildAt(0)).isChecked());
        assertEquals("Park", ((TextView) control(activity, 1).findViewById(R.id.banner_text)).getText().toString());
        assertEquals("Sunny", ((EditText) control(activity, 2)).getText().toString());
        assertTrue(((CheckBox) ((ViewGroup) control(activity, 3)).getChildAt(2)).isChecked());
        assertEquals("Milk, ", ((TextView) control(activity, 4).findViewById(R.id.banner_text)).getText().toString());

        activity.onBackPressed();
        // Discarding a saved survey empties its saved data and sets the status back to active.
        press(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(activity.getString(R.string.survey_discarded), ShadowToast.getTextOfLatestToast());
        Cursor discarded = survey("7");
        assertEquals("", discarded.getString(Survey.INDEX_COLUMN_SAVED_DATA));
        assertEquals(Survey.SURVEY_TYPE_ACTIVE, discarded.getInt(Survey.INDEX_COLUMN_SURVEY_TYPE));
    }

    @Test
    public void resubmittingSavedAnswersSendsEachChoiceOnce() {
        answerAndSave();
        // Submitting straight from reloaded answers must list c1 once and e1 and e3 once each, so
        // restoring selections must not add them a second time.
        press(open("7").get().findViewById(R.id.btn_submit_survey));
        assertTrue(response().contains("{\"id\":\"q1\",\"response\":[\"c1\"]}"));
        assertTrue(response().contains("{\"id\":\"q4\",\"response\":[\"e1\",\"e3\"]}"));
    }

    @Test
    public void scannedNfcTextAnswersTheQuestion() {
        // NFC is made present and enabled before the survey opens, so the NFC question's button
        // can start a scan.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(AppHost.app())).setEnabled(true);
        AppHost.addSurvey("9", "Gate", "normal", 0, 1, NFC);
        ActivityController<SurveyActivity> controller = open("9");
        SurveyActivity activity = controller.get();
        press(control(activity, 0).findViewById(R.id.btn_nfc));
        // The scan button adds a fragment tagged "NFCControl", which receives the NFC intents
        // delivered next.
        assertTrue(activity.getFragmentManager().findFragmentByTag("NFCControl") != null);

        // A tag intent that carries no NDEF messages cannot be read, so it gives
        // nfc_unable_to_read.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        assertEquals(activity.getString(R.string.nfc_unable_to_read), ShadowToast.getTextOfLatestToast());

        NdefMessage message = new NdefMessage(NdefRecord.createTextRecord("en", "Gate 7"));
        // An NDEF intent with one text record fills the answer with the record's text plus a
        // trailing space. "Gate 7 " is also the exact value that is submitted.
        controller.newIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
        AppHost.settle();
        assertEquals("Gate 7 ", ((TextView) control(activity, 0).findViewById(R.id.nfc_text)).getText().toString());
        press(activity.findViewById(R.id.btn_submit_survey));
        assertTrue(response().contains("{\"id\":\"n1\",\"response\":[\"Gate 7 \"]}"));
    }

    @Test
    public void nfcSurveyOnADeviceWithoutNfcAsksForTheFeature() {
        // Without the NFC feature, opening a survey that has an NFC question shows the
        // nfc_feature_not_available dialog.
        shadowOf(AppHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, false);
        AppHost.addSurvey("9", "Gate", "normal", 0, 1, NFC);
        SurveyActivity activity = open("9").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.nfc_feature_not_available), shadowOf(dialog).getMessage().toString());
    }
}
