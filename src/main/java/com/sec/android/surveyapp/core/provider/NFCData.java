/*
 * Defines the NFCData table for SurveyProvider: its content URIs, column names, cursor indices,
 * default projection, and the SQL that SurveyDBHelper runs to create and drop it. It also holds a
 * plain in-memory list of link records. SurveyProvider's UriMatcher matches only CONTENT_URI. The
 * ADD, DEL and UPDATE URIs are the targets it notifies after a successful insert, delete or
 * update, so observers can tell which kind of change happened.
 */
package com.sec.android.surveyapp.core.provider;

import android.net.Uri;

import java.util.ArrayList;

public class NFCData {
	public final static Uri CONTENT_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + NFCData.TABLE_NAME);

	/**
	 * SurveyProvider notifies this URI after changes but does not match it, so a query or write
	 * sent here returns null or 0.
	 */
	public final static Uri CONTENT_ADD_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + NFCData.TABLE_NAME +
					"/ADD");
	
	public final static Uri CONTENT_DEL_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + NFCData.TABLE_NAME +
					"/DEL");
	
	public final static Uri CONTENT_UPD_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + NFCData.TABLE_NAME +
					"/UPDATE");
	
	
	public ArrayList<Link> payload = new ArrayList<NFCData.Link>();
	
	public static final String TABLE_NAME = "NFCData";
	
	public static final String COLUMN_ID = "_id";
	
	public static final String COLUMN_TITLE = "TITLE";
	public static final String COLUMN_MSG = "MSG";
	public static final String COLUMN_DATA = "DATA";
	public static final String COLUMN_EFFECTIVE_DATE = "EFFECTIVE_DATE";
	public static final String COLUMN_EXPIRY_DATE = "EXPIRY_DATE";
	
	/**
	 * These are positions within PROJECTION. They hold only for cursors built with that
	 * projection, which SurveyProvider uses when a query passes a null projection.
	 */
	public static final int INDEX_COLUMN_ID = 0;

	public static final int INDEX_COLUMN_TITLE = 1;
	public static final int INDEX_COLUMN_MSG = 2;
	public static final int INDEX_COLUMN_DATA = 3;
	public static final int INDEX_COLUMN_EFFECTIVE_DATE = 4;
	public static final int INDEX_COLUMN_EXPIRY_DATE = 5;
	
	public static final String[] PROJECTION = new String[] {
		COLUMN_ID,	
		COLUMN_TITLE,
		COLUMN_MSG,
		COLUMN_DATA,
		COLUMN_EFFECTIVE_DATE,
		COLUMN_EXPIRY_DATE
    };

	/**
	 * TITLE is NOT NULL UNIQUE, so inserting a row with a title that already exists, or with no
	 * title, fails and SurveyProvider.insert returns null.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE " + NFCData.TABLE_NAME +" (" +
					NFCData.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
					NFCData.COLUMN_TITLE + " TEXT NOT NULL UNIQUE," +
					NFCData.COLUMN_MSG + " TEXT," +
					NFCData.COLUMN_DATA + " TEXT," +
					NFCData.COLUMN_EFFECTIVE_DATE + " TEXT," +
					NFCData.COLUMN_EXPIRY_DATE + " TEXT )";

	public static final String DROP_TABLE =
			"DROP TABLE IF EXISTS " + NFCData.TABLE_NAME;
	
	public static class Link {
		public LinkData link = new LinkData();
	
		/**
		 * Every field defaults to an empty string, so a record with nothing set holds "" rather
		 * than null.
		 */
		public static class LinkData {
			public String title =  "";
			public String msg = "";
			public String data = "";
			public String effective_dt = "";
			public String expiration_dt = "";
		}
	}
}
