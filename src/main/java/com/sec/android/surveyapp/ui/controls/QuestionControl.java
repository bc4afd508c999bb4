/*
 * Builds the view for one survey question: a padded vertical layout with the title header on top
 * and an answer control below it. The answer control is chosen from the type given to the
 * constructor and from the question's own flags. init creates that inner control and initialises
 * it with the same question data. updateSelections either reads free-form text straight from the
 * EditText or passes the work to the inner control.
 */
package com.sec.android.surveyapp.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;

/**
 * 
 * This represents the questionnaire user interface control <br>
 * The layout inflater creates a UI sub-tree for the question. The nature of the
 * question answer control (single choice, multi choice etc) depends on the type
 * of the control passed into the UI constructor. Each of these control types is
 * implemented by a specific Control class
 * 
 * 
 */

public class QuestionControl extends Control {
	/**
	 * Applied to every side, in pixels, since setPadding takes pixels.
	 */
	private static final int PADDING = 20;

	private LinearLayout mQuestionLayout;
	private Context mContext;
	private Control mControl;

	public QuestionControl(Context context, int type) {
		super(type);
		this.mContext = context;
	}

	@Override
	public void init(Object data) {
		this.mData = data;
		SurveyQuestion question = (SurveyQuestion) this.mData;
		mQuestionLayout = new LinearLayout(mContext);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mQuestionLayout.setLayoutParams(layoutParams);
		mQuestionLayout.setPadding(PADDING, PADDING, PADDING, PADDING);
		mQuestionLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflate = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflate.inflate(R.layout.survey_question, mQuestionLayout,
				false);
		TextView title = (TextView) v.findViewById(R.id.question_title);
		title.setText(question.mQuestion);

		// INVISIBLE keeps the flag's space in the layout instead of removing it.
		if (!question.isRequired()) {
			ImageView isRequire = (ImageView) v
					.findViewById(R.id.required_flag);
			isRequire.setVisibility(View.INVISIBLE);
		}
		mQuestionLayout.addView(v);

		if (Control.CONTROL_TYPE_FREE_FORM == mControlType) {
			mControl = new FreeFormControl(mContext);
			// Only the mFreeForm text is passed in, not the question, since FreeFormControl casts
			// its data to CharSequence.
			mControl.init(question.mFreeForm);
			mQuestionLayout.addView(mControl.getView());
		} else {
			if (Control.CONTROL_TYPE_RADIO_GROUP == mControlType) {
				// A drop-down is used only with three or more options. With two or fewer, the
				// radio group is shown even when the drop-down flag is set.
				if (question.isDropDown() && question.mOptions.size() > 2) {
					mControl = new RadioGroupSpinnerControl(mContext);
				} else {
					mControl = new RadioGroupControl(mContext);
				}
			} else if (Control.CONTROL_TYPE_MULTIPLE_CHOICE == mControlType) {
				if (question.isDropDown()) {
					mControl = new CheckedGroupSpinnerControl(mContext);
				} else {
					mControl = new CheckGroupControl(mContext);
				}
			} else if (Control.CONTROL_TYPE_NFC == mControlType) {
				// Any other type leaves mControl null, so only the header is shown and
				// updateSelections does nothing.
				mControl = new NFCControl(mContext);
			}
			if (mControl != null) {
				mControl.init(data);
				mQuestionLayout.addView(mControl.getView());
			}
		}
	}

	@Override
	public View getView() {
		return mQuestionLayout;
	}

	@Override
	public void updateSelections() {
		SurveyQuestion surveyQuestion = (SurveyQuestion) this.mData;
		if (Control.CONTROL_TYPE_FREE_FORM == mControlType) {
			// Relies on the seed ID FreeFormControl gives its EditText, and the answer is left
			// unchanged if no such view is found.
			EditText editText = (EditText) mQuestionLayout
					.findViewById(Control.CONTROL_ID_SEED);
			if(editText!=null){
				surveyQuestion.mFreeForm = editText.getText().toString();
			}
		} else {
			if (mControl != null) {
				mControl.updateSelections();
			}
		}
	}

}
