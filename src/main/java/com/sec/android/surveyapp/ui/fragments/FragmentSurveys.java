/*
 * Lists surveys from the Survey content provider, sorted by a column name that SettingsProvider
 * persists. onResume reads the saved order, updates the label and starts the loader. The sort
 * dialog changes the order, saves it and restarts the loader so the CursorLoader queries again
 * with the new sortOrder. Loader callbacks swap each new cursor into the adapter, which binds
 * title, status, weekday, time and priority icon through a cached view holder. Tapping a row opens
 * SurveyActivity for that row's id.
 */
package com.sec.android.surveyapp.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.core.provider.Survey;
import com.sec.android.surveyapp.ui.activities.SurveyActivity;

import java.util.Calendar;

public class FragmentSurveys extends SurveyAppFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Identifies this fragment's only loader; onCreateLoader returns null for any other id.
	 */
	private static final int LOADER_ID = 1;

	/**
	 * Caches the row's child views, found once in newView, so bindView can skip the lookups.
	 */
	private class ViewDataHolder {
		public TextView mTitle;
		public TextView mSurveyStatus;
		public TextView mTimeWeekDay;
		public TextView mTime;
		public ImageView mPriority;
	}

	private TextView mTxtEmpty = null;
	private TextView mTxtSortOrder = null;
	private ListView mSurveyListView = null;
	private ImageView mSortSurvey = null;

	/**
	 * Passed unchanged as the query's sortOrder argument; it stays TITLE until onResume loads the
	 * saved value.
	 */
	private String mDefaultSortOrder = "TITLE";

	private SurveyCursorAdapter mAdapter = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The adapter starts without a cursor, so the empty view shows until onLoadFinished
		// supplies one.
		mAdapter = new SurveyCursorAdapter(getActivity(), null, 0);
		mSurveyListView.setAdapter(mAdapter);
		mSurveyListView.setEmptyView(mTxtEmpty);
		mSurveyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						surveySelected(position);
					}
				});
		mSortSurvey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder sortDialog = new AlertDialog.Builder(
						getActivity());
				sortDialog.setItems(R.array.sort_by,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Positions follow R.array.sort_by: 0 title, 1 priority, 2 status,
								// 3 time received; any other index falls back to title.
								switch (which) {
								case 1:
									mDefaultSortOrder = "PRIORITY";
									mTxtSortOrder.setText(R.string.sort_priority);
									break;
								case 2:
									mDefaultSortOrder = "SURVEY_STATUS";
									mTxtSortOrder.setText(R.string.sort_status);
									break;
								case 3:
									mDefaultSortOrder = "TIME_RECEIVED";
									mTxtSortOrder.setText(R.string.sort_time_recv);
									break;
								case 0:
								default:
									mDefaultSortOrder = "TITLE";
									mTxtSortOrder.setText(R.string.sort_title);
									break;
								}
								// Saving the choice lets onResume restore it on the next visit.
								SettingsProvider.saveDefaultSortOrder(
										getActivity(), mDefaultSortOrder);
								// restartLoader is needed because initLoader would keep the
								// existing loader, which still holds the old sort order.
								getLoaderManager().restartLoader(LOADER_ID,
										null, FragmentSurveys.this);
							}
						}).show();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_fragment_surveys,
				container, false);
		mTxtEmpty = (TextView) root.findViewById(R.id.empty);
		mTxtSortOrder = (TextView) root.findViewById(R.id.current_sort_order);
		mSurveyListView = (ListView) root.findViewById(R.id.survey_list);
		mSortSurvey = (ImageView) root.findViewById(R.id.survey_sort);
		return root;
	}

	@Override
	public void onResume() {

		super.onResume();
		// The label is chosen by exact string match, and any unrecognised saved value shows the
		// title label.
		mDefaultSortOrder = SettingsProvider.getDefaultSortOrder(getActivity());
		if (mDefaultSortOrder.compareTo("PRIORITY") == 0)
			mTxtSortOrder.setText(R.string.sort_priority);
		else if (mDefaultSortOrder.compareTo("SURVEY_STATUS") == 0)
			mTxtSortOrder.setText(R.string.sort_status);
		else if (mDefaultSortOrder.compareTo("TIME_RECEIVED") == 0)
			mTxtSortOrder.setText(R.string.sort_time_recv);
		else
			mTxtSortOrder.setText(R.string.sort_title);
		
		// initLoader creates the loader only if none exists for this id; otherwise it reuses the
		// existing loader and redelivers its last cursor.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public String getTitle() {
		return getActivity().getResources().getString(R.string.surveys);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_ID) {
			// The null selection arguments return every survey row.
			return new CursorLoader(getActivity(), Survey.CONTENT_URI,
					Survey.PROJECTION, null, null, mDefaultSortOrder);
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor; the loader owns and closes its cursors.
		mAdapter.swapCursor(data);
		// Tying the cursor to Survey.CONTENT_URI lets provider changes notify the loader so it
		// reloads.
		data.setNotificationUri(getActivity().getContentResolver(),
				Survey.CONTENT_URI);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * List positions match cursor rows, so the row is found by position; its id column is sent as
	 * the survey id.
	 */
	private void surveySelected(int position) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
		Intent intent = new Intent(getActivity(), SurveyActivity.class);
		intent.putExtra(SurveyActivity.EXTRA_SURVEY_ID, cursor.getString(Survey.INDEX_COLUMN_ID));
		startActivityForResult(intent, SurveyActivity.REQUEST_CODE);
	}

	private class SurveyCursorAdapter extends CursorAdapter {

		public SurveyCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Only views built by newView carry a holder; a view without one is left unbound.
			ViewDataHolder holder = (ViewDataHolder) view.getTag();
			if (holder != null) {
				holder.mTitle.setText(cursor.getString(Survey.INDEX_COLUMN_TITLE));
				// Columns are read by index and must match Survey.PROJECTION's order. An active
				// survey shows as active; any other status shows as pending.
				int surveySurveyStatus = cursor.getInt(Survey.INDEX_COLUMN_SURVEY_TYPE);
				if (surveySurveyStatus == Survey.SURVEY_TYPE_ACTIVE)
					holder.mSurveyStatus.setText(R.string.active_survey);
				else
					holder.mSurveyStatus.setText(R.string.pending_survey);

				String[] week_days = context.getResources().getStringArray(
						R.array.week_days);
				Calendar time = Calendar.getInstance();
				// The time received is in epoch milliseconds, shown in the device's default time zone.
				time.setTimeInMillis(cursor.getLong(Survey.INDEX_COLUMN_TIME_RECEIVED));
				// Uses the 24-hour clock with an unpadded hour; for example, 9 hours and 5 minutes
				// gives "9:05".
				String timeR = String.format("%d:%02d",
						time.get(Calendar.HOUR_OF_DAY),
						time.get(Calendar.MINUTE));
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an
				// index of 0–6; week_days needs seven entries starting with Sunday.
				holder.mTimeWeekDay.setText(week_days[time
						.get(Calendar.DAY_OF_WEEK) - 1]);
				holder.mTime.setText(timeR);

				// Only an exact, case-sensitive "critical" shows the flag icon; any other priority
				// shows the normal icon.
				if (cursor.getString(Survey.INDEX_COLUMN_PRIORITY).compareTo("critical") == 0)
					holder.mPriority.setImageResource(R.drawable.icon_flag);
				else
					holder.mPriority.setImageResource(R.drawable.normal_survey);

			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = layoutInflater.inflate(R.layout.survey_list_item,
					parent, false);
			// Each holder is created once per inflated row and travels with the view as its tag.
			ViewDataHolder holder = new ViewDataHolder();
			holder.mTitle = (TextView) root.findViewById(R.id.survey_title);
			holder.mSurveyStatus = (TextView) root
					.findViewById(R.id.survey_status);
			holder.mTimeWeekDay = (TextView) root
					.findViewById(R.id.txt_survey_time_weekday);
			holder.mTime = (TextView) root.findViewById(R.id.txt_survey_time);
			holder.mPriority = (ImageView) root
					.findViewById(R.id.survey_priority);

			root.setTag(holder);
			return root;
		}
	}
}
