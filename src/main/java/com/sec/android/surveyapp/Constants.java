package com.sec.android.surveyapp;

/**
 * The Class Constants. Contains constants used throughout the app
 */
public class Constants {
	
	/** The constant TAG used in logging */
	public static final String TAG = "SurveyApp";
}
