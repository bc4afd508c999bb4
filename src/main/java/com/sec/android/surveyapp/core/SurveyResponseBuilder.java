/*
 * Builds the JSON response to a survey on a background thread, stores it in the SurveyResponse
 * table and deletes the answered Survey row. The writers nest as survey, details and questions,
 * and each returns -1 to abort as soon as a required question is unanswered. The result is
 * {"survey":{"id":...,"location":{"lat":...,"long":...},"question":[{"id":...,"response":[...]}]}}.
 * A non-cancelable progress dialog shows from onPreExecute until onPostExecute passes one of the
 * three result codes to the context, which must implement ResponseBuilderListener.
 */
package com.sec.android.surveyapp.core;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.JsonWriter;
import android.util.Log;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;
import com.sec.android.surveyapp.core.provider.SurveyResponse;

import java.io.IOException;
import java.io.StringWriter;

public class SurveyResponseBuilder extends AsyncTask<Survey, Integer, Integer> {

	/**
	 * Result codes passed to onResponseCreated.
	 */
	public static final int MSG_RESPONSE_GENERATION_OK = 0;
	public static final int MSG_RESPONSE_GENERATION_FAILED = 1;
	public static final int MSG_RESPONSE_EMPTY_REQUIRED_QUEST = 2;
	
	public interface ResponseBuilderListener {
		void onResponseCreated(int result);
	}

	private ResponseBuilderListener mResponseBuilderListener = null;
	private Context mContext = null;

	private ProgressDialog mProgressDialog = null;

	public SurveyResponseBuilder(Context ctx) {
		mContext = ctx;
		// The context must implement ResponseBuilderListener, or this cast throws
		// ClassCastException.
		mResponseBuilderListener = (ResponseBuilderListener) ctx;
	}

	@Override
	protected Integer doInBackground(Survey... params) {
		if (params != null) {
			// Only the first survey passed to execute is used.
			Survey surveyObject = params[0];

			try {

				StringWriter jsonOut = new StringWriter();
				JsonWriter jw = new JsonWriter(jsonOut);

				int res = writeSurvey(jw, surveyObject);

				// An unanswered required question leaves the JSON unfinished; it is discarded,
				// nothing is inserted and the survey row stays.
				if (res < 0)
					return MSG_RESPONSE_EMPTY_REQUIRED_QUEST;

				jw.flush();

				jw.close();

				ContentValues values = new ContentValues();

				values.put("ID", surveyObject.mID);
				values.put("TITLE", surveyObject.mTitle);
				values.put("JSON_DATA", jsonOut.toString());
				
				Uri uri = mContext.getContentResolver().insert(SurveyResponse.CONTENT_URI, values);

				// The survey row is deleted only once the response is stored.
				if (uri != null) {
					mContext.getContentResolver().delete(Survey.CONTENT_URI, "_id = ?", new String[] { surveyObject.mID } );
					Log.d("SurveyApp", "Response added...");
					return MSG_RESPONSE_GENERATION_OK;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Also reached when the insert returns a null URI; the survey row is then kept.
		return MSG_RESPONSE_GENERATION_FAILED;
	}

	/**
	 * Wraps the details in an outer object under the key "survey"; on -1 it returns at once
	 * without closing that object.
	 */
	private int writeSurvey(JsonWriter jw, Survey s) throws IOException {

		int res = 0;

		jw.beginObject().name("survey");

		res = writeSurveyDetails(jw, s);

		if (res < 0)
			return -1;

		jw.endObject();

		return 0;
	}

	private int writeSurveyDetails(JsonWriter jw, Survey s) throws IOException {
		jw.beginObject().name("id").value(s.mID);

		// add survey location
		float lat = SettingsProvider.getLatitude(mContext);
		float lon = SettingsProvider.getLongitude(mContext);

		jw.name("location").beginObject().name("lat").value(lat).name("long").value(lon).endObject();

		jw.name("question");

		int res = addQuestions(jw, s);

		if (res < 0)
			return -1;

		jw.endObject();

		return 0;
	}

	private int addQuestions(JsonWriter jw, Survey surveyObject) throws IOException {

		int res = 0;

		jw.beginArray();

		for (SurveyQuestion q : surveyObject.mQuestions) {
			res = writeQuestion(jw, q);

			if (res < 0)
				return -1;
		}

		jw.endArray();

		return 0;
	}

	/**
	 * Free-form and NFC questions write mFreeForm as a one-element response array; other types
	 * write the IDs of their selections, so selections "a" and "c" on question "q1" give
	 * {"id":"q1","response":["a","c"]}. A required question with no answer returns -1 before the
	 * response is written.
	 */
	private int writeQuestion(JsonWriter jw, SurveyQuestion q) throws IOException {
		jw.beginObject().name("id").value(q.mID);

		if (q.mType.compareTo(SurveyQuestion.QUESTION_TYPE_FREE_FORM) == 0) {
			if ( q.isRequired() && q.mFreeForm.isEmpty() )
				return -1;
			
			jw.name("response").beginArray().value(q.mFreeForm).endArray();
		}
		else if ( q.mType.compareTo(SurveyQuestion.QUESTION_TYPE_NFC) == 0 ) {
			
			if ( q.isRequired() && q.mFreeForm.isEmpty() )
				return -1;
			
			jw.name("response").beginArray().value(q.mFreeForm).endArray();
		}
		else {
			if ( q.isRequired() && q.mSelections.isEmpty() )	
				return -1;

			jw.name("response").beginArray();

			for (SurveyQuestion.Choice c : q.mSelections) {
				jw.value(c.mID);
			}

			jw.endArray();
		}

		jw.endObject();
		
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);

		// Runs on the UI thread; the listener receives the result before the dialog is dismissed.
		mResponseBuilderListener.onResponseCreated(result);

		mProgressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		// The dialog is created and shown on the UI thread before doInBackground starts.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle(R.string.please_wait);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

}
