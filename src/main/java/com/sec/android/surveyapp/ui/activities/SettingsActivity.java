/*
 * Top-level settings screen that opens the server or notification settings screen when its entry
 * is tapped.
 */
package com.sec.android.surveyapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.sec.android.surveyapp.R;

public class SettingsActivity extends PreferenceActivity 
{   
    public final static int       REQUEST_CODE          = 2;
    
    /**
     * Keys compared against the tapped preference's key in onPreferenceTreeClick to pick which
     * screen to open.
     */
    public static final String PREF_KEY_BROKER_SETTINGS = "broker_settings";
    public static final String PREF_KEY_NOTIFICATION_SETTINGS = "notification_settings";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_preference);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case android.R.id.home:
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
    {
        // Starts the matching screen for the two known keys and reports the click as handled; any
        // other preference goes to the default handling, whose result is returned.
        boolean rtn = true;
        
        if(preference.getKey().compareTo(PREF_KEY_BROKER_SETTINGS) == 0)
        {
            startActivityForResult(new Intent(this, ServerSettingsActivity.class), ServerSettingsActivity.REQUEST_CODE);
        }
        else if(preference.getKey().compareTo(PREF_KEY_NOTIFICATION_SETTINGS) == 0)
        {
            startActivityForResult(new Intent(this, NotificationSettingsActivity.class), NotificationSettingsActivity.REQUEST_CODE);
        }
        else
            rtn = super.onPreferenceTreeClick(preferenceScreen, preference);
            
        return rtn;
    }
    
    
    
}
