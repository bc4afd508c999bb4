/*
 * Shows a two-page pager, with the survey list at index 0 and wristband activation at index 1, and
 * keeps a title text view in step with the page on screen. On creation it opens SettingsActivity
 * when the stored host or port is empty, then starts SurveyService and binds to it. The service
 * reference is filled in only by the connection callbacks, and the logout menu action uses it.
 * Both onCreate and onNewIntent read the same notification extra to choose which page is shown,
 * and onDestroy releases the binding.
 */
package com.sec.android.surveyapp.ui.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.NFCDataEnabler;
import com.sec.android.surveyapp.core.ServiceEnabler;
import com.sec.android.surveyapp.core.SurveyService;
import com.sec.android.surveyapp.core.provider.SettingsProvider;
import com.sec.android.surveyapp.transport.ConnectionParams;
import com.sec.android.surveyapp.ui.fragments.FragmentSurveys;
import com.sec.android.surveyapp.ui.fragments.FragmentWristBandActivation;
import com.sec.android.surveyapp.ui.fragments.SurveyAppFragment;

/**
 * Activity that displays the Surveys
 */

public class SurveysActivity
	extends FragmentActivity
{
	private ViewPager mViewPager;
	private TextView mTxtTitle = null;
	private SurveyAppFragmentPagerAdapter mSurveyAppFragmentPagerAdapter;
	private PagerTabStrip mTabStrip = null;
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected; it is set
	 * nowhere else.
	 */
	private SurveyService mSurveyService = null;

	/**
	 * Connection to the survey service.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mSurveyService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder from the SurveyService binding made in onCreate is cast to SurveyBinder
			// to reach the running service instance.
			mSurveyService = ((SurveyService.SurveyBinder) service).getService();
		}
	};


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_surveys);

		// set the ActionBar to show no icon and transparent background
		ActionBar ab = getActionBar();
		ab.setHomeButtonEnabled(false);
		Drawable bg = new ColorDrawable(android.graphics.Color.TRANSPARENT);
		ab.setBackgroundDrawable(bg);
		mTxtTitle = (TextView) findViewById(R.id.txt_survey_title);
		mTxtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/roboto_light.ttf"));

		// The adapter is an inner class, so it uses this activity's getString for page titles and
		// must be built after super.onCreate.
		mSurveyAppFragmentPagerAdapter = new SurveyAppFragmentPagerAdapter(getSupportFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSurveyAppFragmentPagerAdapter);

		// check if the user has configured the connection parameters
		ConnectionParams params = SettingsProvider.getParams(this);
		// A missing host or port opens SettingsActivity with the same request code the menu uses,
		// so onActivityResult rechecks both fields in either case.
		if (params.mHost.isEmpty() || params.mPort.isEmpty())
		{
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, SettingsActivity.REQUEST_CODE);
		}

		// start the SurveyService
		startService(new Intent(this, SurveyService.class));
		// The service is started before it is bound, so it stays running on its own after
		// onDestroy unbinds it, until something stops it.
		bindService(new Intent(this, SurveyService.class), mServiceConnection, BIND_AUTO_CREATE);

		// update the title as the pages change
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// When a page settles, both this callback and onPageScrolled write the title.
				mTxtTitle.setText(mSurveyAppFragmentPagerAdapter.getPageTitle(position));
			}

			@Override
			public void onPageScrolled(int currentPage, float position, int scroll)
			{
				// currentPage is the leftmost visible page, so the title stays with that page
				// during a drag: swiping from 0 to 1 keeps the surveys title until page 1 is fully
				// in place.
				mTxtTitle.setText(mSurveyAppFragmentPagerAdapter.getPageTitle(currentPage));
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});

		
		// Without this extra the pager stays on its default first page; with it, index 1 is chosen
		// only for the NFC value and any other value selects 0.
		String page = getIntent().getStringExtra(ServiceEnabler.NOTIFICATION_EXTRA);
		
		if(page != null)
		{
			if(page.compareTo(NFCDataEnabler.NOTIFICATION_EXTRA_NFC) == 0)
			{
				// Index 1 is FragmentWristBandActivation in getItem, so this index must change if
				// the adapter's order changes.
				mViewPager.setCurrentItem(1);
			}
			
			else
			{
				//default
				mViewPager.setCurrentItem(0);
			}
		}

		mTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
		mTabStrip.setTabIndicatorColorResource(R.color.color_radio_selected);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 * 
	 * Handle selection of action bar or set menu items
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		// The menu path uses the same request code as the missing-settings path in onCreate, so
		// onActivityResult validates the connection settings in both cases.
		if (item.getItemId() == R.id.action_settings)
		{
			// start SettingsActivity
			Intent settingsIntent = new Intent(this, SettingsActivity.class);
			startActivityForResult(settingsIntent, SettingsActivity.REQUEST_CODE);
		}

		else if (item.getItemId() == R.id.action_logout)
		{
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SurveysActivity.this);
			dialogBuilder.setTitle(R.string.logout_warning).setMessage(R.string.logout_message).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Logout runs on the bound service before this screen closes; it is reached
					// only from the dialog's yes button.
					mSurveyService.logout();
					SurveysActivity.this.finish();
				}
			}).show();
			// The dialog only shows here and its answer arrives later, so the return value comes
			// from the superclass, not a forced true.
			result = super.onOptionsItemSelected(item);
		}

		else
		{
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * 
	 * Handles result from SettingsActivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SettingsActivity.REQUEST_CODE)
		{
			// user returned from the Settings screen. Validate settings.
			ConnectionParams params = SettingsProvider.getParams(this);
			// Only the request code is checked and resultCode is ignored, so the toast appears
			// whenever either field is still empty, however the settings screen was closed.
			if (params.mHost.isEmpty() || params.mPort.isEmpty())
			{
				Toast.makeText(this, R.string.missing_server_settings, Toast.LENGTH_LONG).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Releases the binding made in onCreate; an unbind without a matching bind throws, so the
		// bind there and this call come in pairs.
		super.onDestroy();

		// release the binding to the Survey service
		unbindService(mServiceConnection);
	}

	/**
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 * 
	 * Handles a new intent for this activity and selects the page named by its "notify" extra.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Applies the same page choice as onCreate to an intent delivered to the running activity,
		// so a later notification can switch pages.
		if (intent != null)
		{
			String page = intent.getStringExtra(ServiceEnabler.NOTIFICATION_EXTRA);

			if (page != null)
			{
				if (page.compareTo(NFCDataEnabler.NOTIFICATION_EXTRA_NFC) == 0)
				{
					mViewPager.setCurrentItem(1);
				}

				else
				{
					//default
					mViewPager.setCurrentItem(0);
				}
			}
		}

	}

	/**
	 * Helper class that provides fragments for display
	 */
	private class SurveyAppFragmentPagerAdapter
		extends FragmentStatePagerAdapter
	{
		public SurveyAppFragmentPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int idx)
		{
			// Only indices 0 and 1 make a fragment; any other index returns null, which getCount
			// of 2 keeps the pager from asking for.
			SurveyAppFragment result = null;

			switch (idx)
			{
				case 0:
					result = new FragmentSurveys();
					break;

				case 1:
					result = new FragmentWristBandActivation();
					break;

				default:
					break;
			}

			return result;
		}

		@Override
		public int getCount()
		{
			// Must match the cases in getItem and getPageTitle and the fixed indices used for the
			// notification extra.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// Positions outside 0 and 1 give an empty title rather than null.
			String result = "";
			switch (position)
			{
				case 0:
					result = getString(R.string.surveys);
					break;

				case 1:
					result = getString(R.string.nfc_activation);
					break;

				default:
					result = "";
					break;
			}

			return result;
		}
	}
}
