/*
 * Lists wristband activation records from the NFCData content provider, sorted by a column name
 * that SettingsProvider persists. onResume reads the saved order, sets the label and starts the
 * loader. The sort dialog switches between title and expiry date, saves the choice and restarts
 * the loader so the CursorLoader queries again. Loader callbacks swap each cursor into the
 * adapter, which binds title, message and expiry text through a view holder. Tapping a row opens
 * NFCActivationActivity with the row's id.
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
import com.sec.android.surveyapp.core.provider.NFCData;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.ui.activities.NFCActivationActivity;

public class FragmentWristBandActivation extends SurveyAppFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Identifies this fragment's only loader; onCreateLoader returns null for any other id.
	 */
	private static final int LOADER_ID = 2;

	/**
	 * Caches the row's child views from newView so bindView can skip the lookups.
	 */
	private class ViewDataHolder {
		public TextView mTitle;
		public TextView mMsg;
		public TextView mTime;
	}

	private TextView mTxtEmpty = null;
	private TextView mTxtSortOrder = null;
	private ListView mWristBandListView = null;
	private ImageView mSortWristBand = null;

	/**
	 * Passed unchanged as the query's sortOrder argument; it stays TITLE until onResume loads the
	 * saved value.
	 */
	private String mDefaultSortOrder = "TITLE";

	private NFCDataCursorAdapter mAdapter = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The adapter starts without a cursor, so the empty view shows until onLoadFinished
		// supplies one.
		mAdapter = new NFCDataCursorAdapter(getActivity(), null, 0);
		mWristBandListView.setAdapter(mAdapter);
		mWristBandListView.setEmptyView(mTxtEmpty);
		mWristBandListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						activationSelected(position);
					}
				});
		mSortWristBand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder sortDialog = new AlertDialog.Builder(
						getActivity());
				sortDialog.setItems(R.array.sort_by_nfc,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Positions follow R.array.sort_by_nfc: 0 title, 1 expiry date;
								// any other index falls back to title.
								switch (which) {
								case 1:
									mDefaultSortOrder = "EXPIRY_DATE";
									mTxtSortOrder
											.setText(R.string.sort_time_ending);
									break;
								case 0:
								default:
									mDefaultSortOrder = "TITLE";
									mTxtSortOrder
											.setText(R.string.sort_title);
									break;
								}
								// Saved through a separate setting from the survey list's order,
								// so the two lists keep independent orders.
								SettingsProvider.saveWristBandSortOrder(getActivity(), mDefaultSortOrder);
								// restartLoader is needed because initLoader would keep the
								// existing loader and its old sort order.
								getLoaderManager().restartLoader(LOADER_ID,
										null, FragmentWristBandActivation.this);
							}
						}).show();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.layout_fragment_wristband,
				container, false);
		mTxtEmpty = (TextView) root.findViewById(R.id.empty);
		mTxtSortOrder = (TextView) root.findViewById(R.id.current_sort_order);
		mWristBandListView = (ListView) root.findViewById(R.id.wristband_list);
		mSortWristBand = (ImageView) root.findViewById(R.id.wristband_sort);
		return root;
	}

	@Override
	public void onResume() {

		super.onResume();
		
		// Only an exact "EXPIRY_DATE" shows the expiry label; any other saved value shows the
		// title label.
		mDefaultSortOrder = SettingsProvider.getWristBandDefaultSortOrder(getActivity());
		if (mDefaultSortOrder.compareTo("EXPIRY_DATE") == 0)
			mTxtSortOrder.setText(R.string.sort_time_ending);
		else
			mTxtSortOrder.setText(R.string.sort_title);
		
		// initLoader creates the loader only if none exists for this id; otherwise it reuses the
		// existing loader and redelivers its last cursor.
		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.nfc_activation);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_ID) {
			// The null selection arguments return every NFC record.
			return new CursorLoader(getActivity(), NFCData.CONTENT_URI,
					NFCData.PROJECTION, null, null, mDefaultSortOrder);
		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor does not close the old cursor; the loader owns and closes its cursors.
		mAdapter.swapCursor(data);
		// Tying the cursor to NFCData.CONTENT_URI lets provider changes notify the loader so it
		// reloads.
		data.setNotificationUri(getActivity().getContentResolver(),
				NFCData.CONTENT_URI);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Moves the adapter's cursor to the tapped row and sends its id column as an int extra.
	 */
	private void activationSelected(int position) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
		Intent intent = new Intent(getActivity(), NFCActivationActivity.class);
		// The id is put as an int extra, so the receiving activity must read it as an int.
		intent.putExtra(NFCActivationActivity.EXTRA_ACTIVATION_ID, cursor.getInt(NFCData.INDEX_COLUMN_ID));
		startActivityForResult(intent, NFCActivationActivity.REQUEST_CODE);
	}
	
	private class NFCDataCursorAdapter extends CursorAdapter {

		public NFCDataCursorAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Only views built by newView carry a holder; a view without one is left unbound.
			ViewDataHolder holder = (ViewDataHolder) view.getTag();
			if (holder != null) {
				holder.mTitle.setText(cursor.getString(NFCData.INDEX_COLUMN_TITLE));
				holder.mMsg.setText(cursor.getString(NFCData.INDEX_COLUMN_MSG));
				// The expiry date is shown exactly as stored, with no date formatting.
				String expiryDate = cursor.getString(NFCData.INDEX_COLUMN_EXPIRY_DATE);
				holder.mTime.setText(expiryDate);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View root = layoutInflater.inflate(R.layout.wristband_list_item,
					parent, false);
			ViewDataHolder holder = new ViewDataHolder();
			holder.mTitle = (TextView) root.findViewById(R.id.wristband_title);
			holder.mTime = (TextView) root.findViewById(R.id.txt_wristband_time);
			holder.mMsg = (TextView) root.findViewById(R.id.wristband_msg);
			// The holder travels with the row view as its tag so recycled rows reuse it.
			root.setTag(holder);
			return root;
		}
	}

}
