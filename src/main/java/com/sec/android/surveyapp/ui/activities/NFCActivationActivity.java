/*
 * Writes one stored activation record to an NFC tag. The record id arrives as an intent extra; a
 * background task loads its title and data from the NFCData provider into mActivationObject, and
 * the title is then shown. While the screen is resumed, foreground dispatch routes discovered tags
 * back to this same instance through onNewIntent, which checks the tag, builds an NDEF message
 * from the data with NFCWriter, writes it and reports the outcome. A successful write shows a
 * paired image and closes the screen half a second later.
 */
package com.sec.android.surveyapp.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.surveyapp.R;
import com.sec.android.surveyapp.core.NFCWriter;
import com.sec.android.surveyapp.core.provider.NFCData;

public class NFCActivationActivity extends Activity
{
    //NFC Foreground dispatch mode
    private NfcAdapter           mNfcAdapter;
    /**
     * Pending intent that delivers tag intents back to this activity; rebuilt on each resume.
     */
    private PendingIntent        mNfcPendingIntent;
    /**
     * Filters passed to foreground dispatch, holding only ACTION_TAG_DISCOVERED.
     */
    private IntentFilter[]       mWriteTagFilters;

    /**
     * Used here as the request code of the dispatch pending intent.
     */
    public final static int       REQUEST_CODE          = 2;

    /**
     * Intent extra key for the NFCData row id; a missing extra reads as -1.
     */
    public final static String   EXTRA_ACTIVATION_ID    = "id";
    
    private TextView             mTxtTitle              = null;
    private ImageView            mNFCAnimation            = null;
    private Button               mBtnCancel             = null;
    
    /**
     * Filled by LoadActivation off the main thread and read on the main thread; both strings stay
     * empty until a load succeeds.
     */
    private ActivationObject     mActivationObject    = new ActivationObject();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_acitivity_wristband_activation);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mNFCAnimation = (ImageView) findViewById(R.id.nfc_anim);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        // -1 marks a missing id: the error toast shows and finish is called, but the rest of
        // onCreate still runs.
        int id = getIntent().getIntExtra(EXTRA_ACTIVATION_ID, -1);
        if(id != -1)
        {
            LoadActivation loadActivation = new LoadActivation();
            loadActivation.execute(id);
        }
        else
        {
            Toast.makeText(this, R.string.no_nfc_data_found, Toast.LENGTH_LONG).show();
            finish();
        }

        // Null on devices without NFC hardware; onResume and onPause check for that.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        mBtnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        /*
         * It's important, that the activity is in the foreground (resumed). Otherwise
         * an IllegalStateException is thrown.
         */
        if(mNfcAdapter != null)
        {
            if(!mNfcAdapter.isEnabled())
            {
                // Ask the user to enable NFC in the system settings
                new AlertDialog.Builder(this).setTitle(R.string.feature_required).setMessage(R.string.nfc_disabled)
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finish();
                            }
                        }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The screen finishes before the settings screen starts, so
                                // leaving settings does not come back here.
                                finish();
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) // no NFC settings screen before Jelly Bean
                                    startActivity(new Intent(Settings.ACTION_NFCSHARING_SETTINGS));
                                else
                                    startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                            }
                        }).show();
            }
            else
            {
                IntentFilter writeTagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
                mWriteTagFilters = new IntentFilter[]
                { writeTagFilter };
                // SINGLE_TOP with CLEAR_TOP makes the tag intent reach this running instance
                // through onNewIntent instead of creating a new one.
                mNfcPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE, new Intent(this, getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
                // With the TAG_DISCOVERED filter and no tech lists, tags found while this activity
                // is in front are sent here rather than to other apps.
                mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, mWriteTagFilters, null);
            }
        }
        else
        {
            Toast.makeText(this, R.string.nfc_hardware_not_found, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dispatch is turned off before the activity leaves the foreground and turned on again in
        // the next onResume.
        if(mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case android.R.id.home:
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Each failed check or write shows a toast and leaves the screen open for another tag;
        // checks run in order: tag present, technology supported, tag writable.
        super.onNewIntent(intent);

        if(NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
        {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if(tag != null)
            {
                NFCWriter writer = new NFCWriter(tag);
                if(writer.supportedTechsForWriting())
                {
                    if(writer.writableTag())
                    {
                        NdefMessage ndefMessage = writer.getURITagAsNdef(mActivationObject.mData);
                        int errorCode = writer.writeNdefTag(ndefMessage, false);

                        int message = R.string.nfc_activated;

                        // The returned code picks the toast text: 0 keeps nfc_activated, -1 not
                        // writable, -2 size limit, -3 or -4 format failed; any other nonzero code
                        // also keeps nfc_activated but still returns early below.
                        switch(errorCode)
                        {

                        case -1:
                            message = R.string.nfc_tech_not_writable;
                            break;
                        case -3:
                        case -4:
                            message = R.string.nfc_format_failed;
                            break;
                        case -2:
                            message = R.string.nfc_max_size;
                            break;

                        }

                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        // After a failed write the screen stays open for another try.
                        if(errorCode != 0)
                            return;
                        // The paired image stays visible for the 500 ms before the screen
                        // finishes.
                        mNFCAnimation.setImageResource(R.drawable.nfc_paired);
                        
                        mNFCAnimation.postDelayed(new Runnable()
                        {                    
                            @Override
                            public void run()
                            {
                                finish();                                
                            }
                        }, 500);
                        
                      
                    }
                    else
                    {
                        Toast.makeText(this, R.string.nfc_tech_not_writable, Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.nfc_tech_not_supported, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.nfc_no_tag, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads one NFCData row by id; returns 1 when a row was read and 0 when none matched or the
     * query threw.
     */
    private class LoadActivation extends AsyncTask<Integer, Void, Integer>
    {

        @Override
        protected Integer doInBackground(Integer... params)
        {
            int id = params[0];
            Cursor cursor = null;

            try
            {
                // Selects all columns of the row whose _id equals the id, passed as a bound
                // argument.
                cursor = getContentResolver().query(NFCData.CONTENT_URI, null, "_id=?", new String[]
                { Integer.toString(id) }, null);

                // A null cursor throws here and is caught, so that case also ends as result 0.
                if(cursor.getCount() > 0)
                {
                    if(cursor.moveToFirst())
                    {
                        // Written on the background thread; onPostExecute runs after
                        // doInBackground completes, so onActivationLoaded sees these values.
                        mActivationObject.mTitle = cursor.getString(NFCData.INDEX_COLUMN_TITLE);
                        mActivationObject.mData = cursor.getString(NFCData.INDEX_COLUMN_DATA);

                        return 1;
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Runs in every path, including the early return of 1.
                if(cursor != null)
                    cursor.close();
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);

            onActivationLoaded(result);
        }
    }

    /**
     * On success the title appears in the view and the window title, e.g. a title T gives T, a
     * dash, then the activation string. On failure only a toast shows and the screen stays open.
     */
    private void onActivationLoaded(int result)
    {
        if(result != 0)
        {
            mTxtTitle.setText(mActivationObject.mTitle);
            setTitle(mActivationObject.mTitle + " - " + getString(R.string.activation));
        }
        else
        {
            Toast.makeText(this, R.string.no_nfc_data_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Title and data of the record being written; both start empty.
     */
    private class ActivationObject
    {
        public String mTitle = "";
        public String mData = "";
    }
}
