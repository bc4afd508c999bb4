/*
 * Splash screen that gates the app on activation, reporting the outcome to the host activity
 * through VerificationListener. If settings already mark the app as activated, it reports success
 * at once. Otherwise it shows a prompt and a PIN field, and pressing Done hashes the PIN with
 * SHA-256, hex-encodes it and hands it to SettingsProvider.configServerSettings. The result
 * decides which activation flag is stored and which status the host receives. The listener is set
 * in onAttach and the views in onCreateView, and the lifecycle runs both before onActivityCreated
 * uses them.
 */
package com.sec.android.surveyapp.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.Utils;
import com.sec.android.surveyapp.core.provider.SettingsProvider;

public class FragmentSplash extends Fragment {

	
	/**
	 * Callback the host activity implements; status is MSG_LOGIN_OK or MSG_LOGIN_FAILED.
	 */
	public interface VerificationListener {
		
		static final int MSG_LOGIN_OK = 1;
		static final int MSG_LOGIN_FAILED = 2;
		
		public boolean onAppVerified(int status);
	}
	
	private VerificationListener mVerificationListener = null;
	private TextView mSplashEvents = null;
	private EditText mActivationPin = null;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// When already activated, the PIN field's visibility is left as the layout sets it.
		if (SettingsProvider.isActiviated(getActivity())) {
			mVerificationListener.onAppVerified(VerificationListener.MSG_LOGIN_OK);
		} else {
			mSplashEvents.setText(R.string.splash_activation_required);
			mActivationPin.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// VerificationListener.
		mVerificationListener = (VerificationListener)activity;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        	View root = inflater.inflate(R.layout.layout_fragment_splash, container, false);
        	mSplashEvents = (TextView)root.findViewById(R.id.txt_splash_events);
        	mActivationPin = (EditText)root.findViewById(R.id.edt_activation_pin);
        	mActivationPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handledEvent = false;
					// Only the Done action triggers verification; any other action returns false
					// so the default handling still runs.
					if (actionId == EditorInfo.IME_ACTION_DONE) {
						verifyPIN(getActivity());
						handledEvent = true;
					}
					return handledEvent;
				}
			});
            return root;
    }

	private void verifyPIN(Context context) {
		String activatePin = mActivationPin.getText().toString();
		// Only the hex string of the SHA-256 digest is passed on, never the typed PIN.
		String hashedHexPin = Utils.hexString(Utils.stringSHA256(activatePin));
		if (SettingsProvider.configServerSettings(context, hashedHexPin)) {
			// The activated flag is stored before the host is notified.
			SettingsProvider.activationComplete(getActivity(), true);
			mVerificationListener.onAppVerified(VerificationListener.MSG_LOGIN_OK);
			Toast.makeText(getActivity(), R.string.activation_pin_success,
					Toast.LENGTH_LONG).show();
		} else {
			mVerificationListener.onAppVerified(VerificationListener.MSG_LOGIN_FAILED);
			mSplashEvents.setText(R.string.invalid_pin);
			// Emptying the field lets the user type a fresh PIN, and activation is recorded as
			// false.
			mActivationPin.setText("");
			SettingsProvider.activationComplete(getActivity(), false);
		}
	}

}
