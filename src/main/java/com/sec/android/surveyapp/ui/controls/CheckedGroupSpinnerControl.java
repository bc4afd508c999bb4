/*
 * Shows a multiple-choice question as a one-line banner that opens a dialog with a checkable list
 * of the options. The banner lists the current selections. Tapping it builds a fresh dialog whose
 * adapter reads and edits the question's mSelections directly as rows are tapped. Pressing Done
 * only rebuilds the banner text from mSelections, so the answer is already stored by then and
 * updateSelections has nothing left to copy.
 */
package com.sec.android.surveyapp.ui.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion;
import com.sec.android.surveyapp.core.provider.Survey.SurveyQuestion.Choice;

import java.util.ArrayList;

public class CheckedGroupSpinnerControl extends Control {
    /**
     * Inflated in init, and the whole banner is the click target that opens the dialog.
     */
    private View mBanner;
    private TextView mTxtBannerText;
    private Context mContext;

    public CheckedGroupSpinnerControl(Context context) {
        super(Control.CONTROL_TYPE_MUL_CHOICE_SPINNER);
        mContext = context;
    }

    @Override
    public View getView() {
        return mBanner;
    }

    @Override
    public void init(Object data) {
        mData = data;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBanner = inflater.inflate(R.layout.choice_banner, null, false);
        mTxtBannerText = (TextView) mBanner.findViewById(R.id.banner_text);
        mBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Each tap builds a new dialog and adapter over mOptions, so the checked rows come
                // from mSelections as they are at that moment.
                SurveyQuestion question = (SurveyQuestion) mData;
                View view = ((LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.multiple_choice_dialog, null, false);

                ListView listview = (ListView) view.findViewById(android.R.id.list);
                ChoiceAdapter dataModel = new ChoiceAdapter(question.mOptions);
                listview.setAdapter(dataModel);
                builder.setView(view);
                builder.setPositiveButton(R.string.done,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuilder str = new StringBuilder();
                                SurveyQuestion question = (SurveyQuestion) mData;
                                // Each selected value is followed by a comma and a space, so Red
                                // and Blue give "Red, Blue, ". With nothing selected, the banner
                                // shows the select_options prompt instead.
                                if (question.mSelections.size() > 0) {
                                    for (Choice c : question.mSelections) {
                                        str.append(c.mValue + ", ");
                                    }
                                    mTxtBannerText.setText(str.toString());
                                } else {
                                    mTxtBannerText.setText(R.string.select_options);
                                }
                            }
                        });
                builder.show();
            }
        });
        // The first banner text is set only when saved selections exist; otherwise the banner
        // keeps the text it was inflated with.
        SurveyQuestion question = (SurveyQuestion) mData;
        StringBuilder str = new StringBuilder();
        if (question.mSelections.size() > 0) {
            for (Choice c : question.mSelections) {
                str.append(c.mValue + ", ");
            }
            mTxtBannerText.setText(str.toString());
        }
    }

    @Override
    public void updateSelections() {
    }

    /**
     * Adapter over the question's option list. Each row is a checked text view whose tag holds its
     * position, so its click handler can find the matching option.
     */
    private class ChoiceAdapter extends BaseAdapter {
        private ArrayList<Choice> mObjects;

        public ChoiceAdapter(ArrayList<Choice> objects) {
            mObjects = objects;
        }

        @Override
        public int getCount() {
            return mObjects.size();
        }

        @Override
        public Object getItem(int position) {
            return mObjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Choice current = mObjects.get(position);
            // Rows are recycled through convertView, so the text, tag, listener and checked state
            // are all set again for every position below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        android.R.layout.simple_list_item_multiple_choice, parent,
                        false);
            }
            CheckedTextView tView = (CheckedTextView) convertView
                    .findViewById(android.R.id.text1);
            tView.setText(current.mValue);

            tView.setTag(position);
            tView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckedTextView tView = (CheckedTextView) v;
                    // The row's state is flipped first, and the new state decides the edit:
                    // unchecked removes the first selection with the same ID, checked appends this
                    // option.
                    tView.setChecked(!tView.isChecked());
                    int position = (Integer) tView.getTag();
                    SurveyQuestion question = (SurveyQuestion) mData;
                    Choice choice = mObjects.get(position);
                    if (!tView.isChecked()) {
                        for (Choice c : question.mSelections) {
                            if (choice.mID.compareTo(c.mID) == 0) {
                                // Stopping right after the removal is needed because iterating
                                // further over a list changed this way throws
                                // ConcurrentModificationException.
                                question.mSelections.remove(c);
                                break;
                            }
                        }
                    } else {
                        question.mSelections.add(choice);
                    }
                }
            });
            SurveyQuestion question = (SurveyQuestion) mData;
            // The first matching ID sets the row checked and stops the loop, while each
            // non-matching selection before it sets the row unchecked. A row therefore ends
            // checked only if its option ID is among mSelections.
            if (question.mSelections.size() > 0) {
                for (Choice c : question.mSelections) {
                    if (current.mID.compareTo(c.mID) == 0) {
                        tView.setChecked(true);
                        break;
                    } else {
                        tView.setChecked(false);
                    }
                }
            }

            return convertView;
        }
    }
}
