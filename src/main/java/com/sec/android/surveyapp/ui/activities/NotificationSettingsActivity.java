/*
 * Shows the notification preferences and keeps the ringtone preference's summary set to the chosen
 * ringtone's title. The summary is filled once in onCreate and again whenever the ringtone setting
 * changes, through a listener on the default shared preferences that is registered in onCreate and
 * removed in onDestroy.
 */
package com.sec.android.surveyapp.ui.activities;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.SettingsProvider;

public class NotificationSettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{   
    public final static int       REQUEST_CODE          = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);       
        addPreferencesFromResource(R.xml.notification_settings_preference);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);       
        // With no saved value the system notification-sound URI is used; if no Ringtone can be
        // made from the URI, the summary is left as it was.
        String ringtonePath = prefs.getString(SettingsProvider.SETTINGS_RINGTONE, "content://settings/system/notification_sound");
        Uri uri = Uri.parse(ringtonePath);
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        if(ringtone != null)
            getPreferenceScreen().findPreference(SettingsProvider.SETTINGS_RINGTONE).setSummary(ringtone.getTitle(this));
        prefs.registerOnSharedPreferenceChangeListener(this);
        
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
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration from onCreate so the preference store stops calling back into
        // this destroyed activity.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        String ringtonePath = "";
        // Other keys are ignored; for the ringtone key the value is read again, with the same
        // default as onCreate, and the summary updated.
        if(key.compareTo(SettingsProvider.SETTINGS_RINGTONE) == 0)
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);            
            ringtonePath = sharedPref.getString(key, "content://settings/system/notification_sound");
            Uri uri = Uri.parse(ringtonePath);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if(ringtone != null)
                getPreferenceScreen().findPreference(SettingsProvider.SETTINGS_RINGTONE).setSummary(ringtone.getTitle(this));            
        }        
    }
}
