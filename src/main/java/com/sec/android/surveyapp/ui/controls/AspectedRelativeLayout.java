/*
 * Measures a RelativeLayout so its height follows its width at a fixed ratio. The constructor
 * reads aspectWidth and aspectHeight from XML once and stores height over width. onMeasure then
 * turns the offered width into capped width and height specs and lets RelativeLayout measure the
 * children within them.
 */
package com.sec.android.surveyapp.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sec.android.surveyapp.R;

/**
 * 
 * Custom implementation of relative layout which adapts its aspect ratio based on <br>
 * the provided width and height parameters.
 * 
 *
 */
public class AspectedRelativeLayout extends RelativeLayout {
    /**
     * Stays 0.5 unless both attributes are present and non-zero, which also rules out a division
     * by zero.
     */
    private float mAspectRatio = 0.5f;    //Height relative to width

    public AspectedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // For example, aspectWidth 4 and aspectHeight 3 give a ratio of 0.75.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AspectedView);
            // Retrieve the values from the TypedArray
            int width = a.getInt(R.styleable.AspectedView_aspectWidth, 0);
            int height = a.getInt(R.styleable.AspectedView_aspectHeight, 0);
            if (width != 0 && height != 0) {
                mAspectRatio = (float) height / width;
            }
            a.recycle();
        }
    }
    public AspectedRelativeLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public AspectedRelativeLayout(Context context){
        this(context, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit there is nothing to scale from, so the ratio is ignored.
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int horizpadding = getPaddingLeft()+getPaddingRight();
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: a 400 px spec with 20 px padding on each side gives width 360 and, at 0.75,
            // height 270. AT_MOST makes both values caps, not exact sizes.
            int width = specWidth - horizpadding;
            int height = (int) (width * mAspectRatio);
            int wspec = MeasureSpec.makeMeasureSpec(width,
                    MeasureSpec.AT_MOST);
            int hspec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.AT_MOST);
            super.onMeasure(wspec, hspec);
        }
    }
}
