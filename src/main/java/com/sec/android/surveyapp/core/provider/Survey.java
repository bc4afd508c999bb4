/*
 * Holds one survey in memory, made of questions that each carry offered choices and chosen
 * selections, and serializes it to XML. It also defines the Surveys table used by SurveyProvider
 * and SurveyDBHelper. toXML writes the survey element with its attributes, then passes the same
 * serializer to each question. Each question writes its own element, a choice element per option,
 * a selection element per selection and, when free-form text is set, one more selection for that
 * text.
 */
package com.sec.android.surveyapp.core.provider;

import android.net.Uri;
import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class Survey {
	public final static String TAG_SURVEY="survey";
	public final static String TAG_QUESTION="question";
	public final static String TAG_CHOICE="choice";
	public final static String TAG_SELECTION="selection";
	
	public final static String TAG_ATTRIBUTE_ID="id";
	public final static String TAG_ATTRIBUTE_TITLE="title";
	public final static String TAG_ATTRIBUTE_TYPE="type";
	public final static String TAG_ATTRIBUTE_EXPIRY="expiry";
	public final static String TAG_ATTRIBUTE_PRIORITY="priority";
	public final static String TAG_ATTRIBUTE_RESPONSE="response";
	public final static String TAG_ATTRIBUTE_REQUIRED="required";
	public final static String TAG_ATTRIBUTE_VALUE="value";
	public final static String TAG_ATTRIBUTE_DROPDOWN="dropdown";
	
	/**
	 * _id is a TEXT primary key without AUTOINCREMENT, so the caller supplies it, and inserting a
	 * second row with the same id fails. SQLite still assigns a separate integer rowid, and that
	 * rowid is what SurveyProvider.insert puts into the URI it returns.
	 */
	public final static String CREATE_TABLE =
			"CREATE TABLE " + Survey.TABLE_NAME +" (" +
					Survey.COLUMN_ID + " TEXT " + "PRIMARY KEY, " +
					Survey.COLUMN_TITLE + " TEXT," +
					Survey.COLUMN_PRIORITY + " TEXT," +
					Survey.COLUMN_EXPIRY + " TEXT," +
					Survey.COLUMN_TIME_RECEIVED + " INTEGER," +
					Survey.COLUMN_XML_DATA + " TEXT," +
					Survey.COLUMN_SAVED_DATA + " TEXT," +
					Survey.COLUMN_SURVEY_STATUS + " INTEGER )";

	public final static String DROP_TABLE =
			"DROP TABLE IF EXISTS " + Survey.TABLE_NAME;
	
	public final static Uri CONTENT_URI = 
			Uri.parse("content://" + SurveyProvider.AUTHORITY + "/" + Survey.TABLE_NAME);
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TITLE = "TITLE";
	public static final String COLUMN_EXPIRY = "EXPIRY";
	public static final String COLUMN_PRIORITY = "PRIORITY";
	public static final String COLUMN_TIME_RECEIVED = "TIME_RECEIVED";
	public static final String COLUMN_XML_DATA = "XML_DATA";
	public static final String COLUMN_SAVED_DATA = "SAVED_DATA";
	public static final String COLUMN_SURVEY_STATUS = "SURVEY_STATUS";

	public static final int SURVEY_TYPE_PENDING = 0;
	public static final int SURVEY_TYPE_ACTIVE = 1;
	
	public static final String TABLE_NAME = "Surveys";
	
	/**
	 * These are positions within PROJECTION, and INDEX_COLUMN_SURVEY_TYPE addresses the
	 * SURVEY_STATUS column. They hold only for cursors queried with PROJECTION, as SurveyProvider
	 * does when the projection is null.
	 */
	public static final int INDEX_COLUMN_ID = 0;
	public static final int INDEX_COLUMN_TITLE = 1;
	public static final int INDEX_COLUMN_PRIORITY = 2;
	public static final int INDEX_COLUMN_EXPIRY = 3;
	public static final int INDEX_COLUMN_TIME_RECEIVED = 4;
	public static final int INDEX_COLUMN_XML_DATA = 5;
	public static final int INDEX_COLUMN_SAVED_DATA = 6;
	public static final int INDEX_COLUMN_SURVEY_TYPE = 7;
	
public static final String[] PROJECTION = new String[] {
		COLUMN_ID,
		COLUMN_TITLE,
		COLUMN_PRIORITY,
		COLUMN_EXPIRY,
		COLUMN_TIME_RECEIVED,
		COLUMN_XML_DATA,
		COLUMN_SAVED_DATA,
		COLUMN_SURVEY_STATUS
    };

	public String mID = "";
	public String mTitle = "";
	public String mExpiry = "";
	public String mPriority = "";
	public ArrayList<SurveyQuestion> mQuestions = new ArrayList<Survey.SurveyQuestion>();
	
	/**
	 * Builds the document in a StringWriter and returns it as a string. If the serializer throws,
	 * it prints the stack trace and returns null, so callers must handle null. Attributes are
	 * written right after each startTag and before any child tag, as XmlSerializer requires.
	 * Passing true to startDocument adds standalone="yes" to the declaration. Example: one
	 * question with two options gives survey, then question, then two choice elements.
	 */
	public String toXML() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", TAG_SURVEY);
			serializer.attribute("", TAG_ATTRIBUTE_TITLE, mTitle);
			serializer.attribute("", TAG_ATTRIBUTE_ID, mID);
			serializer.attribute("", TAG_ATTRIBUTE_EXPIRY, mExpiry);
			serializer.attribute("", TAG_ATTRIBUTE_PRIORITY, mPriority);
			for (SurveyQuestion q : mQuestions) 
				q.addToXML(serializer);
			serializer.endTag("", TAG_SURVEY);
			serializer.endDocument();
			return writer.toString();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * Type codes are the strings "1" to "4" held in mType. mRequired and mDropDown are strings
	 * too, read through isRequired and isDropDown.
	 */
	public final static class SurveyQuestion {
		public final static String QUESTION_TYPE_MUL_SINGLE_CHOICE = "1";
		public final static String QUESTION_TYPE_FREE_FORM = "2";
		public final static String QUESTION_TYPE_MUL_MUL_CHOICE = "3";
		public final static String QUESTION_TYPE_NFC = "4";
		private static final String REQUIRED = "true";
		private static final String IS_DROPDOWN = "true";
		
		public String mQuestion = "";
		public String mType = "";
		public String mID = "";
		public String mFreeForm = "";
		public String mRequired = "false";
		public String mDropDown = "false";
		public ArrayList<Choice> mOptions = new ArrayList<Survey.SurveyQuestion.Choice>();
		public ArrayList<Choice> mSelections = new ArrayList<Survey.SurveyQuestion.Choice>();
		
		/**
		 * Writes one question element. Options become choice elements, and selections become
		 * selection elements carrying the chosen choice's id and value. Free-form text adds a
		 * selection whose id is the question's own id, written only when the text is non-empty.
		 * Example: question q3 with text "Yes" gives selection id="q3" value="Yes", while empty
		 * text adds nothing.
		 */
		protected void addToXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
			serializer.startTag("", TAG_QUESTION);
			serializer.attribute("", TAG_ATTRIBUTE_ID, mID);
			serializer.attribute("", TAG_ATTRIBUTE_TYPE, mType);
			serializer.attribute("", TAG_ATTRIBUTE_VALUE, mQuestion);
			serializer.attribute("", TAG_ATTRIBUTE_REQUIRED, mRequired);
			serializer.attribute("", TAG_ATTRIBUTE_DROPDOWN, mDropDown);
			
			for (Choice q : mOptions) 
				q.addToXML(serializer);
			
			for (Choice q : mSelections) {
				serializer.startTag("", TAG_SELECTION);
				serializer.attribute("", TAG_ATTRIBUTE_ID, q.mID);
				serializer.attribute("", TAG_ATTRIBUTE_VALUE, q.mValue);
				serializer.endTag("", TAG_SELECTION);
			}
			
			if (!mFreeForm.isEmpty()) {
				serializer.startTag("", TAG_SELECTION);
				serializer.attribute("", TAG_ATTRIBUTE_ID, mID);
				serializer.attribute("", TAG_ATTRIBUTE_VALUE, mFreeForm);
				serializer.endTag("", TAG_SELECTION);
			}
			
			serializer.endTag("", TAG_QUESTION);
		}
		
		/**
		 * This is an exact, case-sensitive match against "true", so "TRUE" or "1" counts as not
		 * required; isDropDown works the same way.
		 */
		public boolean isRequired() {
			return (mRequired.compareTo(REQUIRED) == 0);
		}
		
		public boolean isDropDown() {
			return (mDropDown.compareTo(IS_DROPDOWN) == 0);
		}
		
		/**
		 * Used for both offered options and chosen selections. Its own addToXML writes only the
		 * choice tag, while selections are written by the question under the selection tag.
		 */
		public final static class Choice {
			public String mID = "";
			public String mValue = "";
			
			protected void addToXML(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException {
				serializer.startTag("", TAG_CHOICE);
				serializer.attribute("", TAG_ATTRIBUTE_ID, mID);
				serializer.attribute("", TAG_ATTRIBUTE_VALUE, mValue);
				serializer.endTag("", TAG_CHOICE);
			}
		}
	}
}
