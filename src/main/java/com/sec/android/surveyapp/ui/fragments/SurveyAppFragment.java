/*
 * Base fragment for screens that supply a display title.
 */
package com.sec.android.surveyapp.ui.fragments;

import android.support.v4.app.Fragment;

public abstract class SurveyAppFragment extends Fragment {

	public abstract String getTitle();
}
