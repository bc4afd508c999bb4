/*
 * Base for the question controls: a subclass builds its view in init from the data it is given,
 * returns it from getView, and copies the user's input back into that data in updateSelections.
 */
package com.sec.android.surveyapp.ui.controls;

import android.view.View;

/*
 *
 * Class representing the user interface control with
 * user's choice of participation
 *
 */

public abstract class Control {
    /**
     * Base ID for generated views. The controls give their container this ID and their n-th child
     * seed + n.
     */
    public static final int CONTROL_ID_SEED = 0xCAFE;
    public static final int CONTROL_TYPE_RADIO_GROUP = 1;
    public static final int CONTROL_TYPE_FREE_FORM = 2;
    public static final int CONTROL_TYPE_MULTIPLE_CHOICE = 3;
    public static final int CONTROL_TYPE_NFC = 4;
    public static final int CONTROL_TYPE_SINGLE_CHOICE_SPINNER = 5;
    public static final int CONTROL_TYPE_MUL_CHOICE_SPINNER = 6;

    protected final int mControlType;
    protected Object mData; //the question data or the free form text

    public Control(int controlType) {
        mControlType = controlType;
    }

    public int getType() {
        return mControlType;
    }

    public Object getData() {
        return mData;
    }

    public abstract View getView();

    public abstract void init(Object data);

    public abstract void updateSelections();
}
