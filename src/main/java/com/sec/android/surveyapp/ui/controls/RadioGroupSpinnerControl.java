/*
 * Shows a single-choice survey question as a banner that opens a dialog listing the question's
 * options. Picking an option replaces the question's selections with that choice and shows its
 * text on the banner. init must run before getView returns anything, because init inflates the
 * banner, wires the click handler and restores an existing first selection into both the banner
 * text and the dialog's pre-checked index. Selections are written the moment the user picks, so
 * updateSelections has nothing to copy.
 */
package com.sec.android.surveyapp.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.Survey;

import java.util.List;

public class RadioGroupSpinnerControl extends Control {

	private View mBanner = null;
	private Context mContext;
	/**
	 * Index of the option pre-checked in the dialog, where -1 means no item is checked; it is
	 * updated on each pick and restored in init.
	 */
	private int mLastCheckedItem = -1;
	private TextView mTxtBannerText = null;
	
	public RadioGroupSpinnerControl(Context context) {
		super(Control.CONTROL_TYPE_SINGLE_CHOICE_SPINNER);
		mContext = context;
	}

	@Override
	public View getView() {
		return mBanner;
	}

	@Override
	public void init(Object data) {
		mData = data;
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBanner = layoutInflater.inflate(R.layout.choice_banner, null, false);
		mTxtBannerText = (TextView) 
				mBanner.findViewById(R.id.banner_text);
		mBanner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				// The adapter gets a null list because ChoiceAdapter overrides getItem and
				// getCount to read the question's options directly.
				builder.setSingleChoiceItems(new ChoiceAdapter(mContext,
						android.R.layout.simple_list_item_single_choice, null),
						mLastCheckedItem, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Storing the picked index means the next opening of the dialog
								// pre-checks the same row.
								mLastCheckedItem = which;
								Survey.SurveyQuestion question = (Survey.SurveyQuestion) mData;
								Survey.SurveyQuestion.Choice answer = question.mOptions
										.get(which);
								// Clearing and then inserting at index 0 leaves exactly one
								// selection, in the slot that init reads back.
								question.mSelections.clear();
								question.mSelections.add(0, answer);
								mTxtBannerText.setText(answer.mValue);
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});
		
		Survey.SurveyQuestion question = (Survey.SurveyQuestion)mData;
		if (question.mSelections.size() > 0) {
			Survey.SurveyQuestion.Choice answer = question.mSelections.get(0);
			mTxtBannerText.setText(answer.mValue);
			// Find the index of the selected option to pre-check it in the dialog
			for (Survey.SurveyQuestion.Choice c : question.mOptions) {
				// The counter starts at -1 and rises before each comparison, so it stops on the
				// matched option's index; a match on the third option leaves it at 2.
				mLastCheckedItem++;
				if (answer.mID.compareTo(c.mID) == 0)
					break;
			}
		}
	}

	/**
	 * The dialog handler already writes the question's selections, so there is nothing to copy
	 * back here.
	 */
	@Override
	public void updateSelections() {
		//nothing to do
	}
	
	/**
	 * Serves the question's option values as dialog rows, reading them live from mOptions instead
	 * of from a backing list.
	 */
	private class ChoiceAdapter extends ArrayAdapter<String> {
		
		private Survey.SurveyQuestion mQuestion;
		
	    public ChoiceAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			// mData is set in init before the banner can be clicked, so the question is present
			// when the dialog builds this adapter.
			mQuestion = (Survey.SurveyQuestion) mData;
		}
	    
	    @Override
	    public String getItem(int position) {
	    	return mQuestion.mOptions.get(position).mValue;
	    }
	    
	    @Override
	    public int getCount() {
	    	return mQuestion.mOptions.size();
	    }

	}

}
