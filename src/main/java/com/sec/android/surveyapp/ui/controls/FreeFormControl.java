/*
 * Collects a free-text answer in one full-width EditText created with the control, which init
 * fills with the given text.
 */
package com.sec.android.surveyapp.ui.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Class for modeling a free form question. Uses an EditText to take the answer text.
 *
 */
public class FreeFormControl extends Control {
    private EditText mEditText;

    public FreeFormControl(Context context){
        super(Control.CONTROL_TYPE_FREE_FORM);
        mEditText = new EditText(context);
        // QuestionControl.updateSelections finds this field by the seed ID to read the answer
        // back.
        mEditText.setId(Control.CONTROL_ID_SEED);
        mEditText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public View getView(){
        return mEditText;
    }

    @Override
    public void init(Object data){
        this.mData = data;
        // The data must be a CharSequence, such as a String, or the cast throws
        // ClassCastException.
        mEditText.setText((CharSequence)this.mData);
    }

    @Override
    public void updateSelections(){
        //nothing to do
        return;
    }
}
