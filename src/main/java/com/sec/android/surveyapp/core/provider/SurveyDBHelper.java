/*
 * Opens SurveyApplication.db and creates the Surveys, SurveyResponse and NFCData tables on first
 * use. On a version change it drops all three and recreates them, so raising DATABASE_VERSION
 * erases every stored survey, response and NFC row.
 */
package com.sec.android.surveyapp.core.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class SurveyDBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "SurveyApplication.db";
	 // Database Version
    public static final int DATABASE_VERSION = 5;

	public SurveyDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("SurveyApp","SurveyDBHelper - on create");
		 db.execSQL(Survey.CREATE_TABLE);
	     db.execSQL(SurveyResponse.CREATE_TABLE);
	     db.execSQL(NFCData.CREATE_TABLE);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
    	if (oldVersion != newVersion) {
	        // The drops must run before onCreate because the CREATE TABLE statements have no IF
	        // NOT EXISTS and would fail on a table that still exists.
	        db.execSQL(Survey.DROP_TABLE);
	        db.execSQL(SurveyResponse.DROP_TABLE);
	        db.execSQL(NFCData.DROP_TABLE);
    	}
        // create new tables
        onCreate(db);

	}

}
