/*
 * Turns survey XML into a Survey object. The root must be a "survey" element, whose attributes
 * fill the survey fields; each "question" child becomes a SurveyQuestion; its "choice" children
 * become options and its "selection" children become chosen answers or free-form text. parse
 * catches every error and returns null, so callers check only for null.
 */
package com.sec.android.surveyapp.core;

import android.util.Xml;

import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SurveyParser {
		
	// no namespace
	public Survey parse(InputStream in) {
		XmlPullParser parser = Xml.newPullParser();

		try {
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);

			// survey is the first tag
			parser.nextTag();

			String name = parser.getName();

			// The match is case-sensitive, so a root named "Survey" yields null.
			if (name.compareTo("survey") == 0) {
				
				Survey s = new Survey();
				
				parseSurvey(parser, s);
				
				return s;
			}

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Children are read only if the root has at least one attribute; a bare <survey> gives a
	 * Survey with null fields and no questions. parseQuestion consumes the question's end tag, so
	 * the loop goes on to the next child.
	 */
	private void parseSurvey(XmlPullParser parser, Survey s) throws XmlPullParserException,
			IOException {

		if (parser.getAttributeCount() > 0) {
			s.mID = parser.getAttributeValue(null, "id");
			s.mTitle = parser.getAttributeValue(null, "title");
			s.mExpiry = parser.getAttributeValue(null, "expiry");
			s.mPriority = parser.getAttributeValue(null, "priority");

			while (parser.next() != XmlPullParser.END_TAG) {
				
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					
					if (parser.getName().compareTo("question") == 0) {
						parseQuestion(parser, s);
					}

				}

			}
		}

	}
	
	/**
	 * Missing dropdown or required attributes become "false". Choices go to mOptions, and
	 * selections are handled by parseSelection according to mType.
	 */
	private void parseQuestion(XmlPullParser parser, Survey s) throws XmlPullParserException, IOException {

		SurveyQuestion question = new SurveyQuestion();

		question.mID = parser.getAttributeValue(null, "id");
		question.mType = parser.getAttributeValue(null, "type");
		question.mQuestion = parser.getAttributeValue(null, "value");
		question.mDropDown = parser.getAttributeValue(null, "dropdown");
		question.mRequired = parser.getAttributeValue(null, "required");

		// Default is false
		if (question.mDropDown == null) {
			question.mDropDown = "false";
		}
		
		if ( question.mRequired == null )
			question.mRequired = "false";

		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}

			String name = parser.getName();

			if (name.compareTo("choice") == 0) {
				parseChoice(parser, question);
			} else if (name.compareTo("selection") == 0) {
				parseSelection(parser, question);
			}
		}

		s.mQuestions.add(question);
	}

	/**
	 * The empty loop reads up to the first END_TAG, which closes the choice itself when the choice
	 * has no child elements.
	 */
	private void parseChoice(XmlPullParser parser, SurveyQuestion q) throws XmlPullParserException, IOException {

		SurveyQuestion.Choice c = new SurveyQuestion.Choice();

		c.mID = parser.getAttributeValue(null, "id");
		c.mValue = parser.getAttributeValue(null, "value");

		q.mOptions.add(c);		
		
		// skip to the end of this element
		while ( parser.next() != XmlPullParser.END_TAG )
		{
		}
	}

	/**
	 * mType must be set; if the type attribute was missing, compareTo throws, and parse returns
	 * null for the whole survey.
	 */
	private void parseSelection(XmlPullParser parser, SurveyQuestion q) throws XmlPullParserException, IOException {
		
		// For free-form and NFC questions the selection value is kept as free-form text. For
		// other types each selection is added as a choice.
		if (q.mType.compareTo(SurveyQuestion.QUESTION_TYPE_FREE_FORM) == 0) {
			q.mFreeForm = parser.getAttributeValue(null, "value");
		}
		else if ( q.mType.compareTo(SurveyQuestion.QUESTION_TYPE_NFC) == 0 ) {
			q.mFreeForm = parser.getAttributeValue(null, "value");
		}
		else {
			SurveyQuestion.Choice c = new SurveyQuestion.Choice();
	
			c.mID = parser.getAttributeValue(null, "id");
			c.mValue = parser.getAttributeValue(null, "value");
	
			q.mSelections.add(c);
		}		
		
		// skip to the end of this element
		while ( parser.next() != XmlPullParser.END_TAG )
		{
		}
	}
	
}
