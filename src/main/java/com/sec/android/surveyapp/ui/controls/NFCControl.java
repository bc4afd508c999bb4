/*
 * Answers a question by scanning an NFC tag and stores the tag contents as the question's
 * mFreeForm text. A button opens a dialog that claims NFC intents for the hosting activity while
 * it is shown. The context must be an Activity that also implements nfcResults, since the
 * constructor and the dialog cast it to both. onNFCDataReceived takes the parsed records, stores
 * them as the answer, updates the label and closes the dialog.
 */
package com.sec.android.surveyapp.ui.controls;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentFilter.MalformedMimeTypeException;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.ketai_nfc.record.ParsedNdefRecord;
import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;

import java.util.List;

	/**
	 * Class for encapsulating NFC operation to scan NFC data
	 * 
	 * 
	 */
	public class NFCControl extends Control {

		/**
		 * Tells the host activity which control is listening: the dialog passes this control when
		 * dispatch starts and null when it stops.
		 */
		public interface nfcResults {
			void onControlActivate(NFCControl control);
		}

		private Button mBtnNfc;
		private TextView mNfcText;
		private Context mContext;
		private nfcResults mNFCResults = null;
		private View mLayout;

		public NFCControl(Context context) {
			super(Control.CONTROL_TYPE_NFC);
			this.mContext = context;
			// Throws ClassCastException at construction if the context does not implement
			// nfcResults.
			this.mNFCResults = (nfcResults) context;
		}

		@Override
		public View getView() {
			return mLayout;
		}

		@Override
		public void init(Object data) {
			this.mData = data;
			SurveyQuestion question = (SurveyQuestion) mData;

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLayout = inflater.inflate(R.layout.nfc_control, null, false);
			mNfcText = (TextView) mLayout.findViewById(R.id.nfc_text);
			mBtnNfc = (Button) mLayout.findViewById(R.id.btn_nfc);
			mBtnNfc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNfcButtonClicked();
				}
			});

			// The label with a stored answer is made visible here only when the device reports the
			// NFC feature.
			if (mContext.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_NFC)) {
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
				//The button is only usable while the NFC adapter is enabled
				mBtnNfc.setEnabled(nfcAdapter.isEnabled());
				if (!question.mFreeForm.isEmpty()) {
					mNfcText.setVisibility(View.VISIBLE);
					mNfcText.setText(question.mFreeForm);
				}
			}
		}

		@Override
		public void updateSelections() {
			// done when onNFCDataReceived is called
		}

		private void onNfcButtonClicked() {
			NFCDialog dialog = new NFCDialog();
			Activity activity = (Activity) mContext;
			// The tag lets onNFCDataReceived find this dialog again through the fragment manager.
			dialog.show(activity.getFragmentManager(), "NFCControl");
		}

		public void onNFCDataReceived(List<ParsedNdefRecord> records) {
			NFCDialog dialog = (NFCDialog) ((Activity) mContext)
					.getFragmentManager().findFragmentByTag("NFCControl");
			// The dialog is closed only if it is still found under its tag.
			if (dialog != null) {
				dialog.nfcDataReceived();
			}
			StringBuilder str = new StringBuilder();
			// Each record's getTag result is followed by a space, so records A and B become "A B "
			// in both the answer and the label.
			for (ParsedNdefRecord record : records) {
				str.append(record.getTag() + " ");
			}
			SurveyQuestion question = (SurveyQuestion) mData;
			question.mFreeForm = str.toString();
			mNfcText.setVisibility(View.VISIBLE);
			mNfcText.setText(str.toString());
			mBtnNfc.setText(R.string.scan_nfc_again);
			Log.d("SurveyApp", "NFC tag received: " + str.toString());
		}

		/**
		 * Sub-class for displaying the NFC scan dialog
		 * 
		 * 
		 */
		private class NFCDialog extends DialogFragment {

			private ImageView mNFCAnimation = null;
			private TextView mNFCTitle = null;
			private Button mNFCDiscard = null;

			private void registerNFCFilters() {
				// Relaunching the same activity class with SINGLE_TOP delivers a scanned tag to
				// the running activity instead of starting a new one.
				PendingIntent pendingIntent = PendingIntent
						.getActivity(mContext, 0, new Intent(mContext, mContext
								.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
								0);
				IntentFilter ndef = new IntentFilter(
						NfcAdapter.ACTION_NDEF_DISCOVERED);
				try {
					// NDEF messages of any MIME type match, and the tech lists also catch NfcA,
					// NfcB, NfcF and NfcV tags.
					ndef.addDataType("*/*"); 
				} catch (MalformedMimeTypeException e) {
					throw new RuntimeException("fail", e);
				}
				IntentFilter[] filters = new IntentFilter[] { ndef };
				String[][] techLists = new String[][] {
						new String[] { NfcF.class.getName() },
						new String[] { NfcA.class.getName() },
						new String[] { NfcB.class.getName() },
						new String[] { NfcV.class.getName() } };
				NfcAdapter nfcAdapter = NfcAdapter
						.getDefaultAdapter(mContext);
				// Foreground dispatch stays tied to this activity until unregisterNFCFilters
				// disables it from dismiss.
				nfcAdapter.enableForegroundDispatch((Activity) mContext,
						pendingIntent, filters, techLists);
				mNFCResults.onControlActivate(NFCControl.this);
				Log.d("SurveyApp", "NFC adapter registered");
			}

			private void unregisterNFCFilters() {
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
				nfcAdapter.disableForegroundDispatch((Activity) mContext);
				mNFCResults.onControlActivate(null);
				Log.d("SurveyApp", "NFC adapter unregistered");
			}

			/**
			 * Both the discard button and the delayed close after a scan call this method, so
			 * dispatch is turned off before the dialog goes away.
			 */
			@Override
			public void dismiss() {
				unregisterNFCFilters();
				super.dismiss();
			}

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View v = inflater.inflate(R.layout.nfc_dialog, container, false);
				mNFCAnimation = (ImageView) v.findViewById(R.id.nfc_animation);
				mNFCTitle = (TextView) v.findViewById(R.id.nfc_dialog_message);
				mNFCDiscard = (Button) v.findViewById(R.id.btn_nfc_discard);

				final AnimationDrawable anim = (AnimationDrawable) mNFCAnimation
						.getBackground();
				// Started from a posted runnable so the animation begins once the view is
				// attached, not during its creation.
				mNFCAnimation.post(new Runnable() {
					@Override
					public void run() {
						anim.start();
					}
				});
				mNFCDiscard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NFCDialog.this.dismiss();
					}
				});
				getDialog().setTitle(R.string.scan_nfc);
				// Not cancelable, so back presses and outside taps cannot close the dialog without
				// going through dismiss.
				setCancelable(false);
				registerNFCFilters();
				return v;
			}

			public void nfcDataReceived() {
				mNFCTitle.setText(R.string.nfc_dialog_message_scan_complete);
				mNFCAnimation.setBackgroundResource(R.drawable.nfc_paired);
				// The paired image stays for 500 ms before the dialog closes itself.
				mNFCAnimation.postDelayed(new Runnable() {
					@Override
					public void run() {
						NFCDialog.this.dismiss();
					}
				}, 500);
			}
		}
	}
