/*
 * Saves a survey off the main thread. It serialises the survey to XML, stores that in its row of
 * the Survey provider, and marks the row pending. It then reports MSG_SURVEY_SAVED or
 * MSG_SURVEY_SAVE_FAILED to the Context given at construction.
 */
package com.sec.android.surveyapp.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.sec.android.surveyapp.core.provider.Survey;

public class SaveSurveyTask extends AsyncTask<Survey, Integer, Integer> {

	private SurveySaveListener mSurveySaveListener = null;
	private Context mContext = null;
	
	public static final int MSG_SURVEY_SAVED 		= 0;
	public static final int MSG_SURVEY_SAVE_FAILED	= 1;
	
	public interface SurveySaveListener {
		public void onSurveySaved(int status);
	}
	
	public SaveSurveyTask(Context ctx) {
		mContext = ctx;
		// The Context must implement SurveySaveListener, or construction throws
		// ClassCastException.
		mSurveySaveListener = (SurveySaveListener)ctx;
	}
	
	@Override
	protected Integer doInBackground(Survey... params) {
		// A survey that has not finished loading is null and cannot be saved.
		if (params != null && params[0] != null) {
			Survey survey = params[0];
			ContentValues values = new ContentValues();
			// If toXML returns null, nothing is written and the task reports failure.
			String surveyData = survey.toXML();
			
			if (surveyData != null) {
				values.put("SURVEY_STATUS", Survey.SURVEY_TYPE_PENDING);
				values.put("SAVED_DATA", surveyData);
				int numUpdated = mContext.getContentResolver().update(Survey.CONTENT_URI, 
						values, 
						"_id = ?", 
						new String[] {survey.mID});
			
				// Only exactly one updated row counts as success. Zero rows, meaning no such id,
				// is reported as a failure.
				if (numUpdated == 1) {
					return MSG_SURVEY_SAVED;
				}
			}
		}
		
		return MSG_SURVEY_SAVE_FAILED;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Runs on the UI thread and passes the status code to the listener.
		mSurveySaveListener.onSurveySaved(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
