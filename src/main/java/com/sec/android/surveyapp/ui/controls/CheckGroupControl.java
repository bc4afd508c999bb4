/*
 * Shows a multiple-choice question as a vertical column of check boxes, one per option, and writes
 * the checked ones back into the question. init builds the column from mOptions and ticks each box
 * whose option ID appears in mSelections. updateSelections later finds the boxes again by their
 * IDs and replaces mSelections with the matching options. init must run before getView or
 * updateSelections, since the column is created there.
 */
package com.sec.android.surveyapp.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion.Choice;

import java.util.ArrayList;

/**
 * Class for displaying a list of checkable items. Uses the Android widget Checkbox to display.
 *
 *
 */
public class CheckGroupControl extends Control {
    private LinearLayout mGroup;
    /**
     * Box n, counting from 1, gets the ID CONTROL_ID_SEED + n, which getSelectionList relies on to
     * find it again.
     */
    private int mButtonCount; //actual number of buttons
    private Context mContext;

    public CheckGroupControl(Context context){
        super(Control.CONTROL_TYPE_MULTIPLE_CHOICE);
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
            mGroup = new LinearLayout(mContext);
            mGroup.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mGroup.setOrientation(LinearLayout.VERTICAL);
            // The column takes the seed ID itself, so the boxes inside start at seed + 1.
            mGroup.setId(Control.CONTROL_ID_SEED);
            for(Choice choice : qData.mOptions){
                addButton(choice, qData);
            }
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Adds a check box to the group
     *
     * @param choice
     */
    private void addButton(Choice choice, SurveyQuestion question){
        mButtonCount++;
        CheckBox cb = new CheckBox(mContext);
        cb.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cb.setText(choice.mValue);
        cb.setId(Control.CONTROL_ID_SEED + mButtonCount);
        // Every selection is compared, so a duplicate only ticks the same box again, and an empty
        // mSelections leaves the box unchecked.
        for(Choice selection : question.mSelections){
            if(choice.mID.compareTo(selection.mID) == 0){
                cb.setChecked(true);
            }
        }
        mGroup.addView(cb);
    }

    public ArrayList<Integer> getSelectionList(){
        ArrayList<Integer> selection = new ArrayList<Integer>();
        CheckBox selectedCb;
        // IDs seed + 1 to seed + mButtonCount map to 0-based option indexes. For example, with
        // three boxes and only the second ticked, the list is [1].
        for(int idx = 1; idx <= mButtonCount; ++idx){
            selectedCb = (CheckBox) mGroup.findViewById(Control.CONTROL_ID_SEED + idx);
            if(selectedCb.isChecked()){
                selection.add(Integer.valueOf(idx - 1));
            }
        }
        return selection;
    }

    @Override
    public void updateSelections(){
        SurveyQuestion question = (SurveyQuestion)this.mData;
        // Each index refers to mOptions because the boxes were added in that order. The checked
        // boxes are the whole answer, so earlier selections, such as saved ones, are replaced.
        question.mSelections.clear();
        for(Integer index : this.getSelectionList()){
            question.mSelections.add(question.mOptions.get(index));
        }
    }
}
