package com.sec.android.surveyapp.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion.Choice;

/**
 *
 * Class for displaying a list of selection options. Uses the Android widget Radio button group to display.
 * the question data is then updated with the selections made by the user.
 *
 *
 */
public class RadioGroupControl extends Control {
    /**
     * Single-choice control. The chosen option is kept at index 0 of mSelections.
     */
    private RadioGroup mGroup;
    private int mButtonCount; //actual number of buttons
    private Context mContext;

    public RadioGroupControl(Context context){
        super(Control.CONTROL_TYPE_RADIO_GROUP);
        mButtonCount = 0;
        this.mContext = context;
    }

    @Override
    public View getView(){
        return mGroup;
    }

    @Override
    public void init(Object data){
        try{
            this.mData = data;
            SurveyQuestion qData = (SurveyQuestion) data;

            mGroup = new RadioGroup(mContext);
            mGroup.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mGroup.setOrientation(LinearLayout.VERTICAL);
            mGroup.setId(Control.CONTROL_ID_SEED);

            for(Choice choice : qData.mOptions){
                addButton(choice, qData);
            }
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a radio button to the group
     * @param choice
     */
    private void addButton(Choice choice, SurveyQuestion question){
        mButtonCount++;
        RadioButton rbtn = new RadioButton(mContext);
        rbtn.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rbtn.setText(choice.mValue);
        rbtn.setId(Control.CONTROL_ID_SEED + mButtonCount);
        /* if the first selection in the question matches
        the current option, the button is checked */
        if(question.mSelections.size()>0)
        {
            // Only the first selection is checked against this option.
            if(choice.mID.compareTo(question.mSelections.get(0).mID) == 0){
                rbtn.setChecked(true);
            }
        }

        mGroup.addView(rbtn);
        // This is recomputed on each add, so the group ends up horizontal only when there are
        // exactly two options.
        if (mGroup.getChildCount() == 2) {
        	mGroup.setOrientation(LinearLayout.HORIZONTAL);
        } else {
        	mGroup.setOrientation(LinearLayout.VERTICAL);
        }
    }

    public int getSelectionIndex(){
        int currentcheckedID = mGroup.getCheckedRadioButtonId();
        if(currentcheckedID != -1)
            return (currentcheckedID - Control.CONTROL_ID_SEED - 1);
        return -1;
    }

    @Override
    public void updateSelections(){
        int index = this.getSelectionIndex();
        if(index >= 0)
        {
            SurveyQuestion question = (SurveyQuestion)this.mData;
            // The checked button is the one answer, so earlier selections, such as saved ones, are
            // replaced rather than kept.
            question.mSelections.clear();
            question.mSelections.add(0, question.mOptions.get(index));
        }
    }

}
