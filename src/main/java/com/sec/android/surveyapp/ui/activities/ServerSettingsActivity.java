/*
 * Edits the broker host, port, user name and password and saves them whenever the screen pauses.
 * onCreate loads the stored ConnectionParams twice: mOldParams stays as loaded while mNewParams
 * takes each accepted edit from onPreferenceChange. On pause the new values are written to the
 * SettingsProvider preferences file, and if host and port are set and any field differs from the
 * loaded copy, SurveyService is started with START_PARAMS_CHANGED.
 */
package com.sec.android.surveyapp.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.SurveyService;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.transport.ConnectionParams;

public class ServerSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
    public final static int       REQUEST_CODE          = 3;
        
    /**
     * Settings as loaded when the screen opened; the baseline for the change check in
     * savePreferences.
     */
    private ConnectionParams mOldParams = null;
    /**
     * Working copy updated by each accepted edit and written out by savePreferences.
     */
    private ConnectionParams mNewParams = null;
    
    /**
     * Keys of the preference items on this screen, also used as the keys written to the settings
     * file.
     */
    private static final String PREF_KEY_BROKER_URL = "broker_url";
    private static final String PREF_KEY_BROKER_PORT = "broker_port";
    private static final String PREF_KEY_BROKER_USERNAME = "broker_username";
    private static final String PREF_KEY_BROKER_PASSWORD = "broker_password";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.server_settings_preference);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));

        // Loaded twice: mOldParams is the baseline for the change check and mNewParams collects
        // edits.
        mOldParams = SettingsProvider.getParams(this);
        mNewParams = SettingsProvider.getParams(this);
        
        Preference pref = findPreference(PREF_KEY_BROKER_URL);
        Preference portPref = findPreference(PREF_KEY_BROKER_PORT);
        Preference userNamePref = findPreference(PREF_KEY_BROKER_USERNAME);
        Preference passwordPref = findPreference(PREF_KEY_BROKER_PASSWORD);
        
        pref.setSummary(mNewParams.mHost);        
        portPref.setSummary(mNewParams.mPort);        
        userNamePref.setSummary(mNewParams.mUserName);
        // The password itself is never shown, only whether one is set.
        passwordPref.setSummary(mNewParams.mPassword.isEmpty() ? "" : "********");
        
        pref.setOnPreferenceChangeListener(this);
        portPref.setOnPreferenceChangeListener(this);
        userNamePref.setOnPreferenceChangeListener(this);
        passwordPref.setOnPreferenceChangeListener(this);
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
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean rtn = false;
        
        if(preference.getKey().compareTo(PREF_KEY_BROKER_URL) == 0)
        {            
            mNewParams.mHost = (String)newValue;
            preference.setSummary((CharSequence) newValue);            
            rtn = true;
        }
        else if(preference.getKey().compareTo(PREF_KEY_BROKER_PORT) == 0)
        {            
            mNewParams.mPort = (String)newValue;            
            preference.setSummary((CharSequence) newValue);            
            rtn = true;
        }
        else if(preference.getKey().compareTo(PREF_KEY_BROKER_USERNAME) == 0)
        {            
            mNewParams.mUserName = (String)newValue;            
            preference.setSummary((CharSequence) newValue);            
            rtn = true;
        }
        else if(preference.getKey().compareTo(PREF_KEY_BROKER_PASSWORD) == 0)
        {            
            mNewParams.mPassword = (String)newValue;            
            rtn = true;
        }
        
        return rtn;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Saving on every pause stores edits whenever the screen leaves the foreground, with no
        // separate save action.
        savePreferences();
    }
    
    private void savePreferences()
    {
        // Writes to the file named by SettingsProvider.SETTINGS_PREFERENCES; commit stores the
        // values synchronously before the checks below run.
        SharedPreferences preferences = getSharedPreferences(SettingsProvider.SETTINGS_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        
        editor.putString(PREF_KEY_BROKER_URL, mNewParams.mHost);
        editor.putString(PREF_KEY_BROKER_PORT, mNewParams.mPort);
        editor.putString(PREF_KEY_BROKER_USERNAME, mNewParams.mUserName);
        editor.putString(PREF_KEY_BROKER_PASSWORD, mNewParams.mPassword);
        
        editor.commit();
                
        // Values are saved even when host or port is empty; then only a warning shows and the
        // service is not told.
        if(mNewParams.mHost.isEmpty() || mNewParams.mPort.isEmpty())
        {
            Toast.makeText(this, R.string.missing_server_settings, Toast.LENGTH_LONG).show();
        }
        else if(!mNewParams.compares(mOldParams))
        {
            // tell the service that the connection settings changed
            Log.d("SurveyApp", "Settings changed");

            Intent intent = new Intent(this, SurveyService.class);
            intent.setAction(SurveyService.START_PARAMS_CHANGED);
            startService(intent);
        }
        
    }

}
