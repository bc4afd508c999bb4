/*
 * Holds the name of the app's custom access permission as a constant.
 */
package com.sec.android.surveyapp;

public final class Manifest {

	public static final class permission {

		public static final String ACCESS = "com.sec.android.surveyapp.provider.ACCESS";
	}
}
