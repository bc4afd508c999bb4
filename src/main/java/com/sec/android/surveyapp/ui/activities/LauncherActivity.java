/*
 * Entry screen that shows a splash fragment and, when the fragment reports verification, either
 * moves on to the surveys screen or shows a PIN error and stays.
 */
package com.sec.android.surveyapp.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.ui.fragments.FragmentSplash;

public class LauncherActivity extends FragmentActivity implements FragmentSplash.VerificationListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_launcher);

        // A recreated screen gets its splash fragment back from the saved state.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new FragmentSplash(), FragmentSplash.class.getName()).commit();
    }

    @Override
    public boolean onAppVerified(int result)
    {
        // Only result 1 counts as verified; the surveys screen then starts and this one finishes
        // so Back does not return here. Every result is reported as handled.
        if(result == 1)
        {
            startActivity(new Intent(this, SurveysActivity.class));
            finish();
        }
        else
        {
            Toast.makeText(this, R.string.activation_pin_error, Toast.LENGTH_LONG).show();
        }

        return true;
    }

}
