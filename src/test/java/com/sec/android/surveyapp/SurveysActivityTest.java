/*
 * Builds SurveysActivity under Robolectric over data stored through AppHost and checks its survey
 * and wristband lists. The checks cover row texts and icons, the sort dialog and its effect after
 * recreation, the item clicks that start SurveyActivity or NFCActivationActivity, the empty view,
 * and switching pages by the "notify" extra. Every test first has AppHost.bindableService() run;
 * tests that expect a usable list call AppHost.activate() before opening, while the last test
 * leaves it out so that the activity sends the user to SettingsActivity.
 */
package com.sec.android.surveyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.surveyapp.ui.activities.NFCActivationActivity;
import com.sec.android.surveyapp.ui.activities.SettingsActivity;
import com.sec.android.surveyapp.ui.activities.SurveyActivity;
import com.sec.android.surveyapp.ui.activities.SurveysActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The surveys list and the wristband list. */
@RunWith(RobolectricTestRunner.class)
public class SurveysActivityTest {

    @Before
    public void host() {
        // Runs before every test, so the service the activity starts can be bound.
        AppHost.bindableService();
    }

    private static ActivityController<SurveysActivity> open(Intent intent) {
        // setup() drives create, start and resume; settle afterwards lets queued list loading
        // finish before any assertion.
        ActivityController<SurveysActivity> controller =
                Robolectric.buildActivity(SurveysActivity.class, intent).setup();
        AppHost.settle();
        return controller;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title(ListView list, int position, int titleId) {
        // Builds a fresh row view from the adapter instead of reading a child of the list.
        return text(list.getAdapter().getView(position, null, list), titleId);
    }

    private static int drawableOf(View row) {
        // Robolectric's shadow gives the resource id the priority icon was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.survey_priority)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void surveysAreListedSortedAndOpened() {
        AppHost.activate();
        Calendar monday = Calendar.getInstance();
        // Hour 9 and minute 5 are shown as "9:05", without a leading zero; seconds and
        // milliseconds keep the current time's values.
        monday.set(2026, Calendar.DECEMBER, 14, 9, 5);
        AppHost.addSurvey("2", "Breakfast", "normal", monday.getTimeInMillis(), 0, "<survey/>");
        // Lunch is one second later, critical and status 1; before sorting, Breakfast sits at
        // position 0.
        AppHost.addSurvey("1", "Lunch", "critical", monday.getTimeInMillis() + 1000, 1, "<survey/>");
        ActivityController<SurveysActivity> controller = open(new Intent());
        SurveysActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.survey_list);

        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Breakfast", text(first, R.id.survey_title));
        assertEquals(activity.getString(R.string.pending_survey), text(first, R.id.survey_status));
        assertEquals("Monday", text(first, R.id.txt_survey_time_weekday));
        assertEquals("9:05", text(first, R.id.txt_survey_time));
        assertEquals(R.drawable.normal_survey, drawableOf(first));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(R.string.active_survey), text(second, R.id.survey_status));
        // A critical survey gets the flag icon, a normal one the normal_survey icon.
        assertEquals(R.drawable.icon_flag, drawableOf(second));

        // Sort by priority: "critical" comes before "normal", and the order outlives the screen.
        activity.findViewById(R.id.survey_sort).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sort dialog puts Lunch first, and the header shows sort_priority after
        // recreation.
        shadowOf(dialog).clickOnItem(1);
        AppHost.settle();
        assertEquals("Lunch", title(list, 0, R.id.survey_title));
        // Recreating the activity checks that the chosen order survives it.
        controller.recreate();
        AppHost.settle();
        activity = controller.get();
        list = activity.findViewById(R.id.survey_list);
        View header = (View) list.getParent();
        assertEquals(activity.getString(R.string.sort_priority), text(header, R.id.current_sort_order));
        assertEquals("Lunch", title(list, 0, R.id.survey_title));

        // After the priority sort, position 1 holds Breakfast, so the started intent carries
        // survey id "2".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("2", started.getStringExtra(SurveyActivity.EXTRA_SURVEY_ID));
    }

    @Test
    public void noSurveysShowsTheEmptyText() {
        AppHost.activate();
        SurveysActivity activity = open(new Intent()).get();
        ListView list = activity.findViewById(R.id.survey_list);
        // The empty view is found through the list's parent, a sibling of the list.
        View empty = ((View) list.getParent()).findViewById(R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void wristbandsAreListedSortedAndOpened() {
        AppHost.activate();
        AppHost.addNFCData("Band A", "Gate A", "http://example.org/a", "2099-12-31");
        AppHost.addNFCData("Band B", "Gate B", "http://example.org/b", "2098-01-01");
        // "nfcEnabler" opens the activity on its wristband page, titled nfc_activation.
        Intent intent = new Intent().putExtra("notify", "nfcEnabler");
        ActivityController<SurveysActivity> controller = open(intent);
        SurveysActivity activity = controller.get();
        assertEquals(activity.getString(R.string.nfc_activation),
                ((TextView) activity.findViewById(R.id.txt_survey_title)).getText().toString());
        ListView list = activity.findViewById(R.id.wristband_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("Band A", text(first, R.id.wristband_title));
        assertEquals("Gate A", text(first, R.id.wristband_msg));
        // The expiry text is shown exactly as stored.
        assertEquals("2099-12-31", text(first, R.id.txt_wristband_time));

        activity.findViewById(R.id.wristband_sort).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppHost.settle();
        // After choosing item 1 of the wristband sort dialog, Band B moves to the top.
        assertEquals("Band B", title(list, 0, R.id.wristband_title));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NFCActivationActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 now holds Band A, and the activation screen is started with id 1.
        assertEquals(1, started.getIntExtra(NFCActivationActivity.EXTRA_ACTIVATION_ID, -1));

        // A survey notification brings the running screen back to the surveys page.
        controller.newIntent(new Intent().putExtra("notify", "survey"));
        // newIntent goes to the running activity, whose title switches back to the surveys page.
        assertEquals(activity.getString(R.string.surveys),
                ((TextView) activity.findViewById(R.id.txt_survey_title)).getText().toString());
    }

    @Test
    public void missingServerSettingsOpenSettingsAndWarnOnReturn() {
        // Without AppHost.activate(), the activity starts SettingsActivity at once; a cancelled
        // result then brings the missing-settings toast.
        SurveysActivity activity = open(new Intent()).get();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.missing_server_settings), ShadowToast.getTextOfLatestToast());
    }
}
