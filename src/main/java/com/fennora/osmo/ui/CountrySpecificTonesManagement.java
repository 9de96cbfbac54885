/*
 * Lets the user choose one country from a fixed list and stores the choice in the default shared
 * preferences under the key "selected country". onCreate sets the layout and calls
 * initCountryList. initCountryList fills the list, wires the save and cancel buttons, and checks
 * the row matching the stored value, or Germany when nothing is stored. Each clicked row is
 * remembered in selectedCountry, and onClick either writes that field to preferences or discards
 * it; both paths hide the buttons and leave the screen. The activity finishes itself in onStop, so
 * each visit starts with a fresh instance that rereads the stored value.
 */
package com.fennora.osmo.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

import java.util.ArrayList;

public class CountrySpecificTonesManagement extends AppActivity implements View.OnClickListener {

    private static final String TAG = "[CountrySpecificTonesManagement]";
    private Button cancelButton;

    /**
     * Display names of the countries in list order, filled once by initCountryList and passed
     * directly to the adapter as its data, so list positions index straight into it.
     */
    private final ArrayList<String> countries = new ArrayList<>();

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface arg0) {
            Log.d(TAG, "cancelListener - onCancel");
        }
    };
    /**
     * Text of the last clicked row. It stays null until a row is clicked and is written to
     * preferences as-is on save.
     */
    private String selectedCountry;
    private Button saveButton;

    private void hideButtons() {
        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    private void setButtonWidths() {

        // Obtain the display object for the current device
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();

        // Write the size of the display into the DisplayMetrics object.
        display.getMetrics(metrics);

        // Each button gets half the screen width in pixels so the two sit side by side; for
        // example, 1080 px gives 540 each, and integer division drops an odd pixel, so 1081 also
        // gives 540.
        int widthSize = metrics.widthPixels / 2;
        cancelButton.setWidth(widthSize);
        saveButton.setWidth(widthSize);
    }

    private void initCountryList() {
        try {
            countries.add(getString(R.string.austria));
            countries.add(getString(R.string.belgium));
            countries.add(getString(R.string.brazil));
            countries.add(getString(R.string.chile));
            countries.add(getString(R.string.china));
            countries.add(getString(R.string.germany));
            countries.add(getString(R.string.russia_ukraine));
            countries.add(getString(R.string.singapore));
            countries.add(getString(R.string.switzerland));
            countries.add(getString(R.string.united_kingdom));
            countries.add(getString(R.string.united_states));

            cancelButton = (Button) findViewById(R.id.cancel_country_specific_tones_settings);
            cancelButton.setOnClickListener(this);

            saveButton = (Button) findViewById(R.id.save_country_specific_tones_settings);
            saveButton.setOnClickListener(this);

            // Must run after both buttons have been looked up, since it sets their widths.
            setButtonWidths();


            // Find the ListView resource.
            final ListView listView = (ListView) findViewById(R.id.list);


            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            ArrayAdapter<String> adapter;
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, countries);

            listView.setAdapter(adapter);


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String storedValue = null;

            // Each row is compared case-insensitively with the stored value, and if that value
            // matches no row, no row is checked. Only when the key is absent is the Germany string
            // used as the default.
            for (int i = 0; i < countries.size(); i++) {
                storedValue = prefs.getString("selected country", null);
                if (storedValue != null) {
                    if (countries.get(i).equalsIgnoreCase(storedValue)) {
                        listView.setItemChecked(i, true);
                    }
                } else {
                    String defaultValue = getString(R.string.germany);
                    Object tag = listView.getItemAtPosition(i);
                    String toCompareWith = tag.toString();

                    if (toCompareWith.equalsIgnoreCase(defaultValue)) {
                        listView.setItemChecked(i, true);
                    }
                }
            }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    listView.invalidate();
                    CheckedTextView v = (CheckedTextView) view;


                    // Under CHOICE_MODE_SINGLE the list moves the check mark itself; this handler
                    // only remembers the row's text and reveals the save and cancel buttons.
                    if (null != v) {
                        selectedCountry = v.getText().toString();
                        showButtons();
                    }
                }
            });

        } catch (Exception ex) {
            // Any failure while building the screen is logged, and the activity closes instead of
            // showing a partial list.
            ex.printStackTrace();
            Log.d(TAG, "onCreate() --> " + ex.getMessage());
            finish();
        }
    }

    private void showButtons() {
        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View clicked) {

        if (clicked.getId() == R.id.save_country_specific_tones_settings) {
            Log.d(TAG, "onClick - Saving changes");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

            SharedPreferences.Editor edit = prefs.edit();

            // If no row was clicked, selectedCountry is null, and putString with null removes the
            // key, so the next visit falls back to Germany. commit writes synchronously before the
            // screen is left.
            edit.putString("selected country", selectedCountry);
            edit.commit();

            hideButtons();
            onBackPressed();
        } else if (clicked.getId() == R.id.cancel_country_specific_tones_settings) {
            hideButtons();
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.select_country));
        setContentView(R.layout.country_specific_tones_layout);
        initCountryList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any call state other than IDLE counts as being in a call. The flag stays true when the
        // service is off, and it is only used for the log line and the warning toast below.
        Boolean enableInput = true;
        if (OsmoService.isOn()) {
            final SipEngine sip = OsmoService.sip;
            if (sip.getCallState() != SipEngine.CallState.IDLE) {
                enableInput = false;
            }
        }

        Log.d(TAG, "onResume() - enableInput:" + enableInput);
        if (!enableInput) {
            MessageBox.instance().showToast(this, getString(R.string.changes_are_not_allowed_during_a_call), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v(TAG, "onStop() calling finish()");
        // Finishing on every stop means that leaving the screen for any reason discards it along
        // with any unsaved selection.
        finish();
    }
}
