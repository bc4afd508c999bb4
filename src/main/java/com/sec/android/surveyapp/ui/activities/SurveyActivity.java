package com.sec.android.surveyapp.ui.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sec.android.ketai_nfc.NdefMessageParser;
import com.sec.android.ketai_nfc.record.ParsedNdefRecord;
import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.SaveSurveyTask;
import com.sec.android.surveyapp.core.SurveyParser;
import com.sec.android.surveyapp.core.SurveyResponseBuilder;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.ui.controls.Control;
import com.sec.android.surveyapp.ui.controls.NFCControl;
import com.sec.android.surveyapp.ui.controls.QuestionControl;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         Screen that presents a Survey with the various questions.
 * 
 */
public class SurveyActivity extends Activity
	implements SurveyResponseBuilder.ResponseBuilderListener, SaveSurveyTask.SurveySaveListener, NFCControl.nfcResults
{
	public static final String EXTRA_SURVEY_ID = "survey_id";

	private String mSurveyID = "";
	private Survey mSurvey = null;
	private ArrayList<QuestionControl> mQuestionControls = new ArrayList<QuestionControl>();
	private LinearLayout mQuestionContainer = null;
	private Button mBtnSubmit = null;
	private NFCControl mNFCControl = null;
	public static final int REQUEST_CODE = 1;

	private boolean mIsNFCSurvey = false;

	// message to indicate the survey was loaded successfully
	private static final int MSG_SURVEY_LOADED = 0;
	private static final int MSG_SHOW_NFC_SETTINGS = 1;
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message m)
		{
			switch (m.what)
			{
				case MSG_SURVEY_LOADED:
				{
					buildSurveyScreen();

					// mIsNFCSurvey is set while buildSurveyScreen creates the controls, so this
					// check must come after that call. The feature check also guards
					// getDefaultAdapter, which returns null on devices without NFC.
					if(mIsNFCSurvey)
					{
						if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
						{
							AlertDialog.Builder dialog = new AlertDialog.Builder(SurveyActivity.this);
							dialog
								.setTitle(R.string.feature_required)
								.setMessage(R.string.nfc_feature_not_available)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									SurveyActivity.this.finish();
								}
							})
							.show();
						}
						else
						{
							NfcAdapter adapter = NfcAdapter.getDefaultAdapter(SurveyActivity.this);
							if(!adapter.isEnabled())
							{
								// The prompt is posted as a separate message, so it appears only
								// after the current message has been handled.
								mHandler.sendEmptyMessage(MSG_SHOW_NFC_SETTINGS);
							}
						}
					}

				}
				break;

				case MSG_SHOW_NFC_SETTINGS:
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(SurveyActivity.this);
					dialog
						.setTitle(R.string.feature_required)
						.setMessage(R.string.nfc_disabled)
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBtnSubmit.setEnabled(false);
							// Declining keeps the survey on screen but leaves submit disabled for
							// the life of this screen.
							Toast.makeText(SurveyActivity.this, R.string.nfc_disabled_toast, Toast.LENGTH_LONG).show();
						}
					})
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The survey screen closes before the settings screen opens. After
							// enabling NFC the user reopens the survey, which reloads it and
							// repeats the check.
							finish();
							// releases before Jelly Bean have no NFC settings screen, only the
							// NFC sharing one
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
							{
								startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
							}

							else
							{
								startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
							}

						}
					})
					.show();
				}
				break;

				default:
					super.handleMessage(m);
					break;
			}

		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_survey_screen);

		// get the survey ID from the extras
		Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			mSurveyID = extra.getString(EXTRA_SURVEY_ID);
		}
		else
		{
			finish();
		}

		// find views
		mQuestionContainer = (LinearLayout) findViewById(R.id.survey_control_container);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit_survey);

		// set the ActionBar to not show an icon, just the title
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(false);
		Drawable bg = getResources().getDrawable(R.drawable.actionbar);
		ab.setBackgroundDrawable(bg);

		// set the left ActionBar button as up navigation
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// set the submit button's click listener
		mBtnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitSurvey();
			}
		});

		// load the survey
		LoadSurveyTask task = new LoadSurveyTask();
		// Loading runs off the main thread, and the questions appear only after surveyLoaded posts
		// MSG_SURVEY_LOADED.
		task.execute(mSurveyID);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/* (non-Javadoc)
	 * 
	 * Handle selection of an action bar item
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
			{
				// Home button was pressed. Offer to save or discard the survey
				showSaveDiscard();
			}
			break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// Back never closes the screen directly. The user must choose save or discard first.
		showSaveDiscard();
	}

	/*
	 * Called by the LoadSurveyTask to signal loading of the survey is complete
	 */
	private void surveyLoaded(Survey s)
	{
		mSurvey = s;
		mHandler.sendEmptyMessage(MSG_SURVEY_LOADED);
	}

	/*
	 * Displays the save/discard alert dialog
	 */
	private void showSaveDiscard()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveyActivity.this);
		dialogBuilder.setTitle(R.string.save_survey_title).setMessage(R.string.save_survey_message).setNegativeButton(R.string.discard, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				discardChanges();
				SurveyActivity.this.finish();
			}
		}).setPositiveButton(R.string.save, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Closing after a save is left to onSurveySaved, which finishes the screen once
				// the task reports back.
				saveSurvey();
			}
		}).show();
	}

	/*
	 * Populates the question container with the questions
	 */
	private void buildSurveyScreen()
	{
		if (mSurvey != null)
		{
			// set the ActionBar title to the Survey title
			ActionBar ab = getActionBar();
			ab.setTitle(mSurvey.mTitle);
			
			for (Survey.SurveyQuestion question : mSurvey.mQuestions)
			{
				QuestionControl control = null;

				if (question.mType.compareTo(Survey.SurveyQuestion.QUESTION_TYPE_FREE_FORM) == 0)
				{
					control = new QuestionControl(this, Control.CONTROL_TYPE_FREE_FORM);
				}

				else if (question.mType.compareTo(Survey.SurveyQuestion.QUESTION_TYPE_MUL_MUL_CHOICE) == 0)
				{
					control = new QuestionControl(this, Control.CONTROL_TYPE_MULTIPLE_CHOICE);
				}

				else if (question.mType.compareTo(Survey.SurveyQuestion.QUESTION_TYPE_MUL_SINGLE_CHOICE) == 0)
				{
					control = new QuestionControl(this, Control.CONTROL_TYPE_RADIO_GROUP);
				}
				
				else if(question.mType.compareTo(Survey.SurveyQuestion.QUESTION_TYPE_NFC) == 0)
				{
					control = new QuestionControl(this, Control.CONTROL_TYPE_NFC);
					mIsNFCSurvey = true; //track if this is an NFC survey. This is for detection of the feature.
				}

				// Question types other than "1" to "4" get no control, so they are left off the
				// screen and out of the collected answers.
				if (control != null)
				{
					// init with question data
					control.init(question);

					// add the view to our container
					mQuestionContainer.addView(control.getView());

					// keep track of controls so we can extract answers when
					// closing
					mQuestionControls.add(control);
				}
			}
		}
		else
		{
			// something went wrong
			finish();
		}
	}

	/*
	 * Collects the user's responses and builds the survey response
	 */
	private void submitSurvey()
	{
		// cycle through question controls and update the Survey with user data
		for (Control control : mQuestionControls)
		{
			// Each control's input must be copied into mSurvey before the background task reads
			// it. Otherwise the response would hold stale answers.
			control.updateSelections();
		}

		// run a task to build the response
		SurveyResponseBuilder task = new SurveyResponseBuilder(this);
		task.execute(mSurvey);

	}

	/*
	 * Saves any pending work
	 */
	private void saveSurvey()
	{
		// cycle through question controls and update the Survey with user data
		for (Control control : mQuestionControls)
		{
			// As in submitSurvey, this must run before the task starts so that the saved survey
			// holds the current input.
			control.updateSelections();
		}

		SaveSurveyTask task = new SaveSurveyTask(this);
		task.execute(mSurvey);

	}

	/**
	 * Discards changes made to a survey.
	 */
	private void discardChanges()
	{
		//Note if you change this you will have to change any instances of SURVEY_STATUS (ContentValues etc...)
		ContentValues args = new ContentValues();

		args.put("SAVED_DATA", "");
		args.put("SURVEY_STATUS", Survey.SURVEY_TYPE_ACTIVE);

		// update survey row in the database
		int affected = getContentResolver().update(Survey.CONTENT_URI, args, "_id = ?", new String[] { mSurveyID });

		// confirm rows affected is > 0
		if (affected > 0)
		{
			// The toast appears only when a row was changed. The log line records the count either
			// way, including 0.
			Toast.makeText(this, R.string.survey_discarded, Toast.LENGTH_LONG).show();	
		}
		Log.i("SurveyApp", "Survey [" + mSurveyID + "] updated: " + affected);
	}


	/* (non-Javadoc)
	 * @see com.sec.android.surveyapp.core.SurveyResponseBuilder.ResponseBuilderListener#onResponseCreated(int)
	 * 
	 * Called by SurveyResponseBuilder once the response has been built
	 */
	@Override
	public void onResponseCreated(int result)
	{
		if(result == SurveyResponseBuilder.MSG_RESPONSE_EMPTY_REQUIRED_QUEST)
		{
			new AlertDialog.Builder(this)
				.setTitle(R.string.missing_required_answers_title)
				.setMessage(R.string.missing_required_answers_message)
				.setPositiveButton(R.string.ok, null)
				.show();
		}
		
		else
		{
			// release controls
			mQuestionControls.clear();
			// Any other result counts as done: the controls are released and the screen closes
			// without a message here.
			finish();
		}		
	}

	/*
	 * Asynchronous task to load a Survey out of the content provider
	 */
	private class LoadSurveyTask extends AsyncTask<String, Void, Survey>
	{
		@Override
		protected Survey doInBackground(String... params)
		{
			// Only the first parameter is used.
			String surveyID = params[0];
			Survey result = null;
			Cursor c = null;
			try
			{
				// A null projection gives Survey.PROJECTION, whose indices are read below.
				c = getContentResolver().query(Survey.CONTENT_URI, null, "_id = ?", new String[] { surveyID }, null);
				if (c != null && c.getCount() > 0)
				{
					// survey object will be null if the query did not return
					// any data
					c.moveToFirst();
					String xml = "";

					// a pending survey's locally saved data may be used
					if(c.getInt(Survey.INDEX_COLUMN_SURVEY_TYPE) == Survey.SURVEY_TYPE_PENDING)
					{
						xml = c.getString(Survey.INDEX_COLUMN_SAVED_DATA);
					}
					
					// This also covers a null column value. The received XML is used whenever saved
					// data is absent or not allowed.
					if(xml == null || xml.isEmpty()) //fall back to the original survey data
					{
						xml = c.getString(Survey.INDEX_COLUMN_XML_DATA);
					}
					
					// getBytes() uses the platform default charset, which is UTF-8 on Android.
					ByteArrayInputStream inputStream = new ByteArrayInputStream(xml.getBytes());
					SurveyParser parser = new SurveyParser();
					result = parser.parse(inputStream);
				}
			}
			catch (Exception e)
			{
				// An exception from the query or the parser is only logged. Result stays null, and
				// buildSurveyScreen then closes the screen.
				e.printStackTrace();
			}
			finally
			{
				if (c != null) 
				{
					c.close();
				}
			}

			return result;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Survey result)
		{
			super.onPostExecute(result);

			// This runs on the main thread. The screen is built later, when the handler takes
			// MSG_SURVEY_LOADED, and a null result closes it.
			surveyLoaded(result);
		}

	}

	/* (non-Javadoc)
	 * @see com.sec.android.surveyapp.core.SaveSurveyTask.SurveySaveListener#onSurveySaved(int)
	 */
	@Override
	public void onSurveySaved(int status)
	{
		if (status != SaveSurveyTask.MSG_SURVEY_SAVED)
		{
			Toast.makeText(this, R.string.unable_to_save_survey, Toast.LENGTH_LONG).show();
		}
		
		else
		{
			Toast.makeText(this, R.string.survey_saved, Toast.LENGTH_LONG).show();
		}
		
		//Since we have taken care of the result inform calling activity that we are done.
		setResult(RESULT_OK);
		this.finish();
		// finish() only schedules the close, so clearing the controls afterwards still runs.
		mQuestionControls.clear();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 * 
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		resolveIntent(intent);
	}

	@Override
	public void onControlActivate(NFCControl controlView)
	{
		// Each activation replaces the previous control, so NFC reads go to the most recently
		// activated one.
		mNFCControl = controlView;

	}

	private void resolveIntent(Intent intent)
	{
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_MAIN))
		{
			// App launched with normal launch intent and there's no NFC launch
			// data.
			Log.d("SurveyApp", "main app launch with no NFC intent");
		}

		else if (action.equals(NfcAdapter.ACTION_TAG_DISCOVERED) || action.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) || action.equals(NfcAdapter.ACTION_TECH_DISCOVERED))
		{
			Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs;

			if (rawMsgs != null)
			{
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++)
				{
					msgs[i] = (NdefMessage) rawMsgs[i];
				}
			}
			else
			{
				// Unknown tag type
				byte[] empty = new byte[] {};
				// A tag with no NDEF messages becomes one message holding an empty TNF_UNKNOWN
				// record, so msgs[0] below always exists.
				NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
				NdefMessage msg = new NdefMessage(new NdefRecord[] { record });
				msgs = new NdefMessage[]
				{ msg };
			}

			// Only the first message is parsed, and any further messages on the tag are ignored.
			List<ParsedNdefRecord> records = NdefMessageParser.parse(msgs[0]);
			// forward the data
			if (mNFCControl != null && records.size() > 0)
			{
				// Data goes only to the control that last called onControlActivate. With no such
				// control, or no parsed records, the user gets a toast instead.
				mNFCControl.onNFCDataReceived(records);
			}

			else
			{
				Toast.makeText(getApplicationContext(), R.string.nfc_unable_to_read, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Log.e("SurveyApp", "Unknown intent " + intent);
		}
	}
}
