/*
 * Exposes the three tables of SurveyApplication.db as a ContentProvider. A static UriMatcher maps
 * each bare table URI to a code, and query, insert, update and delete switch on that code. Each
 * passes the caller's projection, selection, arguments or values to SQLiteDatabase unchanged, then
 * notifies observers after a change to at least one row. Surveys changes go to Survey.CONTENT_URI,
 * while SurveyResponse and NFCData changes go to their ADD, DEL or UPDATE URIs. URIs with a row id
 * or suffix, such as those insert returns, are not matched and give null or 0 after a debug log
 * entry.
 */
package com.sec.android.surveyapp.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SurveyProvider extends ContentProvider {
	
	/**
	 * Set in onCreate; the query and write methods assume it is non-null. SQLiteOpenHelper opens
	 * the database file only on the first getReadableDatabase or getWritableDatabase call.
	 */
	private SurveyDBHelper mDBHelper = null;
	private final static int TABLE_SURVEY_CODE = 1;
	private final static int TABLE_SURVEY_RESPONSE_CODE = 2;
	private final static int TABLE_NFC_DATA_CODE = 3;
	/**
	 * Package-private; the table classes build their content URIs from it.
	 */
	static final String AUTHORITY = "com.sec.android.surveyapp.provider";
	private static final UriMatcher sUriMatcher;
	static{
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		sUriMatcher.addURI(AUTHORITY,Survey.TABLE_NAME,TABLE_SURVEY_CODE);
		sUriMatcher.addURI(AUTHORITY,SurveyResponse.TABLE_NAME,TABLE_SURVEY_RESPONSE_CODE);
		sUriMatcher.addURI(AUTHORITY,NFCData.TABLE_NAME,TABLE_NFC_DATA_CODE);
	 }
	
	/**
	 * Each matched table reports a directory MIME type, and unmatched URIs give null.
	 */
	@Override
	public String getType(Uri uri) {
		int matchCode = sUriMatcher.match(uri);
		String returnType = null;
		switch(matchCode){
			case TABLE_SURVEY_CODE:
				returnType = "vnd.android.cursor.dir/" + Survey.TABLE_NAME;
				break;
			case TABLE_SURVEY_RESPONSE_CODE:
				returnType = "vnd.android.cursor.dir/" + SurveyResponse.TABLE_NAME;
				break;
			case TABLE_NFC_DATA_CODE:
				returnType = "vnd.android.cursor.dir/" + NFCData.TABLE_NAME;
				break;
			default:
					
		}
		
		return returnType;
	}

	@Override
	public boolean onCreate() {
		mDBHelper = new SurveyDBHelper(getContext());
		return true;
	}

	/**
	 * A null projection falls back to the table's PROJECTION, which keeps the INDEX_COLUMN
	 * constants valid; a caller's own projection changes the column positions. A null selection
	 * returns all rows. No notification URI is set on the cursor, so it does not refresh by
	 * itself.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		int matchCode = sUriMatcher.match(uri);
		Cursor cursor = null;
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		switch(matchCode){
			case TABLE_SURVEY_CODE:
				cursor = db.query(Survey.TABLE_NAME,
						(projection == null)?Survey.PROJECTION:projection,
						selection,
						selectionArgs, null, null,  sortOrder);
				break;
			case TABLE_SURVEY_RESPONSE_CODE:
				cursor = db.query(SurveyResponse.TABLE_NAME,
						(projection == null)?SurveyResponse.PROJECTION:projection,
						selection,
						selectionArgs, null, null, sortOrder);
				break;
			case TABLE_NFC_DATA_CODE:
				cursor = db.query(NFCData.TABLE_NAME,
						(projection == null)?NFCData.PROJECTION:projection,
						selection,
						selectionArgs, null, null,  sortOrder);
				break;

			default:
				Log.d(
						"SurveyApp",
						"SurveyProvider - query: uri match not found");
					
		}
		
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri returnUri = null;
		int matchCode = sUriMatcher.match(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		
		switch(matchCode){
			case TABLE_SURVEY_CODE:
				long inserted_row_id =
						db.insert(Survey.TABLE_NAME, null, values);
				// insert returns -1 on failure, for example a duplicate Surveys _id or a duplicate
				// NFCData TITLE. Then nothing is notified and null is returned.
				if (inserted_row_id > 0) {
					getContext().getContentResolver().notifyChange(Survey.CONTENT_URI, null);
				}
				
				// The URI holds SQLite's integer rowid, which for Surveys differs from the TEXT
				// _id the caller inserted. A rowid of 0 would produce a URI but no notification.
				returnUri = (inserted_row_id < 0) ? null : Uri.parse(Survey.CONTENT_URI + "/" + inserted_row_id);
				break;
			case TABLE_SURVEY_RESPONSE_CODE:
				inserted_row_id =
						db.insert(SurveyResponse.TABLE_NAME, null, values);
				if (inserted_row_id > 0) {
					// Observers registered on SurveyResponse.CONTENT_URI receive this only if they
					// registered with notifyForDescendants set to true.
					getContext().getContentResolver().notifyChange(SurveyResponse.CONTENT_ADD_URI, null);
				}
				
				returnUri = (inserted_row_id < 0) ? null : Uri.parse(SurveyResponse.CONTENT_URI + "/" + inserted_row_id);
					
				break;
			case TABLE_NFC_DATA_CODE:
				inserted_row_id =
						db.insert(NFCData.TABLE_NAME, null, values);
				if (inserted_row_id > 0) {
					getContext().getContentResolver().notifyChange(NFCData.CONTENT_ADD_URI, null);
				}
				
				returnUri = (inserted_row_id < 0) ? null : Uri.parse(NFCData.CONTENT_URI + "/" + inserted_row_id);
					
				break;
			default:
				Log.d(
						"SurveyApp",
						"SurveyProvider - insert: uri match not found");
				
		}
		return returnUri;
		
	}

	
	/**
	 * A null selection updates every row of the table. The returned 0 covers both an unmatched URI
	 * and a selection that matched nothing.
	 */
	@Override
	public int update(	Uri uri,  ContentValues values, String selection,
			String[] selectionArgs) {
		
		int updated_row_count =0;
		
		int matchCode = sUriMatcher.match(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		switch(matchCode){
			case TABLE_SURVEY_CODE:
				updated_row_count =
						db.update(Survey.TABLE_NAME, values, selection, selectionArgs);
				
				if (updated_row_count > 0) {
					getContext().getContentResolver().notifyChange(Survey.CONTENT_URI, null);
				}
				
				break;
			case TABLE_SURVEY_RESPONSE_CODE:
				updated_row_count =
						db.update(SurveyResponse.TABLE_NAME, values, selection, selectionArgs);
				
				if (updated_row_count > 0) {
					getContext().getContentResolver().notifyChange(SurveyResponse.CONTENT_UPD_URI, null);
				}
				
				break;
			case TABLE_NFC_DATA_CODE:
				updated_row_count =
						db.update(NFCData.TABLE_NAME, values, selection, selectionArgs);
				
				if (updated_row_count > 0) {
					getContext().getContentResolver().notifyChange(NFCData.CONTENT_UPD_URI, null);
				}
				
				break;
					
				
			default:
				Log.d(
						"SurveyApp",
						"SurveyProvider - update: uri match not found");
					
		}
		return updated_row_count;
	}

	/**
	 * A null selection deletes every row. Observers are notified only when at least one row was
	 * removed.
	 */
	@Override
	public int delete(Uri uri, String selection,  String[] selectionArgs) {
		int deleted_row_count =0;
		int matchCode = sUriMatcher.match(uri);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		switch(matchCode){
			case TABLE_SURVEY_CODE:
				deleted_row_count =
						db.delete(Survey.TABLE_NAME,selection , selectionArgs);
				
				if (deleted_row_count > 0) {
					getContext().getContentResolver().notifyChange(Survey.CONTENT_URI, null);
				}
				
				break;
			case TABLE_SURVEY_RESPONSE_CODE:
				deleted_row_count =
						db.delete(SurveyResponse.TABLE_NAME,selection , selectionArgs);
				
				if (deleted_row_count > 0) {
					getContext().getContentResolver().notifyChange(SurveyResponse.CONTENT_DEL_URI, null);
				}
				
				break;
			case TABLE_NFC_DATA_CODE:
				deleted_row_count =
						db.delete(NFCData.TABLE_NAME,selection , selectionArgs);
				
				if (deleted_row_count > 0) {
					getContext().getContentResolver().notifyChange(NFCData.CONTENT_DEL_URI, null);
				}
				
				break;
				
			default:

				Log.d(
						"SurveyApp",
						"SurveyProvider - delete: uri match not found");
					
		}
		return deleted_row_count;
	}

}
