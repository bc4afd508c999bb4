/*
 * Defines the SurveyResponse table: its create and drop SQL, content URIs, column names, cursor
 * indices and default projection, together with the values of its DIRTY flag column.
 * SurveyProvider matches CONTENT_URI and notifies ADD, DEL or UPDATE after each successful write.
 */
package com.sec.android.surveyapp.core.provider;

import android.net.Uri;

public class SurveyResponse {
	/**
	 * Values of the DIRTY column. Rows inserted without DIRTY get SURVEY_RESPONSE_CLEAN through the
	 * column default.
	 */
	public final static int SURVEY_RESPONSE_CLEAN = 0;
	public final static int SURVEY_RESPONSE_DIRTY = 1;
	
	public final static String CREATE_TABLE =
			"CREATE TABLE " + SurveyResponse.TABLE_NAME +" (" +
					SurveyResponse.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					SurveyResponse.COLUMN_TITLE + " TEXT," +
					SurveyResponse.COLUMN_JSON_DATA + " TEXT," +
					SurveyResponse.COLUMN_DIRTY + " INTEGER DEFAULT " + SURVEY_RESPONSE_CLEAN + " )";

	public final static String DROP_TABLE =
			"DROP TABLE IF EXISTS " + SurveyResponse.TABLE_NAME;
	
	public final static Uri CONTENT_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + SurveyResponse.TABLE_NAME);
	
	public final static Uri CONTENT_ADD_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + SurveyResponse.TABLE_NAME +
					"/ADD");
	
	public final static Uri CONTENT_DEL_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + SurveyResponse.TABLE_NAME +
					"/DEL");
	
	public final static Uri CONTENT_UPD_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + SurveyResponse.TABLE_NAME +
					"/UPDATE");
	
	
	public final static String TABLE_NAME = "SurveyResponse";
	
	/**
	 * The primary key column is named ID, not _id. Android's CursorAdapter needs a column called
	 * _id, so a cursor over this table needs an alias before it can be used there.
	 */
	public final static String COLUMN_ID = "ID";	
	public final static String COLUMN_TITLE = "TITLE";
	public final static String COLUMN_JSON_DATA = "JSON_DATA";
	
	
	public final static String COLUMN_DIRTY = "DIRTY";
	
	/**
	 * These indices hold for cursors built with PROJECTION, which SurveyProvider applies when the
	 * projection is null.
	 */
	public static final int INDEX_COLUMN_ID = 0;
	public static final int INDEX_COLUMN_TITLE = 1;
	public static final int INDEX_COLUMN_JSON_DATA = 2;
	public static final int INDEX_COLUMN_DIRTY = 3;

public final static String[] PROJECTION = new String[] {
		COLUMN_ID,	
		COLUMN_TITLE,
		COLUMN_JSON_DATA,
		COLUMN_DIRTY
    };
}
