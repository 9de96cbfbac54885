/*
 * Lets the user pick a ringtone from the device's ringtone list, preview it, and save it to the
 * default shared preferences. setupRingtoneList runs from onCreate. It fills three title-keyed
 * collections from a RingtoneManager cursor, binds the titles to a single-choice list and wires
 * the two buttons. Each item click stops the previous preview, records the pick in
 * selectedRingtoneUri and selectedRingtoneTitle, plays it and shows the buttons; Save then writes
 * both values. currentRingtone is the shared preview state, and back, Save, Cancel and onStop each
 * stop it and turn the speakerphone off before the screen closes.
 */
package com.fennora.osmo.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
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
import java.util.HashMap;

public class RingtonesManagement extends AppActivity implements View.OnClickListener {

    /**
     * Titles in cursor order; this list backs the adapter, so list positions index into it.
     */
    private final ArrayList<String> ringtoneTitles = new ArrayList<>();
    /**
     * Both maps are keyed by title, so if two ringtones share a title the later cursor row wins
     * while the title list still holds both entries.
     */
    private final HashMap<String, String> titleToUri = new HashMap<>();
    private final HashMap<String, String> titleToId = new HashMap<>();

    /**
     * Set by each item click and written by Save; null until the first pick.
     */
    private String selectedRingtoneUri;
    private String selectedRingtoneTitle;
    private Button saveButton, cancelButton;
    /**
     * Ringtone now previewing, or null when nothing plays; whoever stops it also turns the
     * speakerphone off and clears it.
     */
    private Ringtone currentRingtone;

    /**
     * Only logs the cancel; nothing else happens.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d("[RingtonesManagement]", "cancelListener - onCancel");
        }
    };

    private void hideButtons() {

        saveButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

    }

    /**
     * Splits the screen width evenly between the two buttons, e.g. a 1080-pixel-wide display gives
     * each button 540 pixels.
     */
    private void setButtonWidths() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        final int BUTTON_WIDTH = displaymetrics.widthPixels / 2;
        cancelButton.setWidth(BUTTON_WIDTH);
        saveButton.setWidth(BUTTON_WIDTH);
    }

    private void showButtons() {

        saveButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    private void setupRingtoneList() {

        try {
            RingtoneManager ringtoneManager = new RingtoneManager(this);

            // Limits the cursor to ringtones, leaving out notification and alarm sounds.
            ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
            Cursor cursor = ringtoneManager.getCursor();

            // Each row adds its title to the list and maps the title to its base URI and id, which
            // are joined on click.
            while (cursor.moveToNext()) {
                String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                String id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX);

                ringtoneTitles.add(title);
                titleToUri.put(title, uri);
                titleToId.put(title, id);
            }

            cancelButton = findViewById(R.id.cancel_ringtone_settings);
            cancelButton.setOnClickListener(this);

            saveButton = findViewById(R.id.save_ringtone_settings);
            saveButton.setOnClickListener(this);

            setButtonWidths();

            final ListView list = findViewById(R.id.list);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, ringtoneTitles));
            // The "default" key holds the title saved by onClick, so the saved choice is
            // re-checked by a case-insensitive title match; in single-choice mode a later match
            // replaces an earlier one.
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RingtonesManagement.this);
            for (int i = 0; i < ringtoneTitles.size(); i++) {
                String default_ringtone = settings.getString("default", null);
                if (default_ringtone != null && ringtoneTitles.get(i).equalsIgnoreCase(default_ringtone)) {
                    list.setItemChecked(i, true);
                }
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Stops any running preview before the new one starts, switching the
                    // speakerphone off with it.
                    for (int i = 0; i < list.getCount(); i++) {
                        CheckedTextView v = (CheckedTextView) list.getChildAt(i);
                        if (v != null) {
                            if (currentRingtone != null) {
                                ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
                                currentRingtone.stop();
                                currentRingtone = null;
                            }
                        }
                    }
                    list.invalidate();

                    CheckedTextView v = (CheckedTextView) view;
                    if (v != null) {
                        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        // Pauses other music playback through the music service broadcast so it
                        // does not play over the preview.
                        if (manager.isMusicActive()) {
                            Intent i = new Intent("com.android.music.musicservicecommand.pause");
                            sendBroadcast(i);
                        }

                        // The clicked row's text is the title key into both maps.
                        String uri = titleToUri.get(v.getText().toString());
                        String ringtoneId = titleToId.get(v.getText().toString());

                        Log.d("[RingtonesManagement]", "Picked title -->  " + v.getText().toString());
                        Log.d("[RingtonesManagement]", "Picked uri -->  " + uri);
                        Log.d("[RingtonesManagement]", "Picked count -->  " + ringtoneId);

                        final String DESIRED_URI = uri + "/" + ringtoneId;

                        Uri track_uri = Uri.parse(DESIRED_URI);
                        selectedRingtoneUri = DESIRED_URI;
                        selectedRingtoneTitle = v.getText().toString();

                        Log.d("[RingtonesManagement]", "Picked -->  " + DESIRED_URI);

                        // Previews only when the ring stream volume is above zero; the pick is
                        // still recorded and the buttons shown either way.
                        if (manager.getStreamVolume(AudioManager.STREAM_RING) > 0) {
                            manager.setSpeakerphoneOn(true);
                            currentRingtone = RingtoneManager.getRingtone(RingtonesManagement.this, track_uri);
                            // getRingtone can return null, in which case nothing plays but the
                            // pick stays selected.
                            if (currentRingtone != null) {
                                currentRingtone.play();
                            }
                        } else {
                            Log.d("[RingtonesManagement]", "No Audio...");
                        }
                        showButtons();
                    }
                }
            });
        } catch (Exception e) {
            // On any setup error the screen logs and closes instead of showing a partial list.
            e.printStackTrace();
            Log.d("[RingtonesManagement]", "onCreate() --> " + e.getMessage());
            finish();
        }
    }


    @Override
    public void onBackPressed() {

        // Stops the preview before leaving; Save and Cancel both come through here.
        if (currentRingtone != null) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
            currentRingtone.stop();
            currentRingtone = null;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Save writes the picked URI under PREFERENCE_RINGTONE and its title under "default", the
        // key the list reads to re-check the choice.
        if (v.getId() == R.id.save_ringtone_settings) {
            SharedPreferences.Editor editor;
            Log.d("[RingtonesManagement]", "onClick - Saving changes");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RingtonesManagement.this);

            editor = prefs.edit();

            editor.putString("PREFERENCE_RINGTONE", selectedRingtoneUri);
            editor.putString("default", selectedRingtoneTitle);
            // commit writes synchronously, so the values are stored before the screen closes.
            editor.commit();
            onBackPressed();

        } else if (v.getId() == R.id.cancel_ringtone_settings) {
            onBackPressed();
        }

        // Runs after both Save and Cancel, and for any other view id.
        hideButtons();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("[RingtonesManagement]", "onCreate()");

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.settings_ringtones));

        setContentView(R.layout.ringtones_layout);
        setupRingtoneList();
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

        // Input counts as allowed when the service is off or the current call is IDLE; sip is only
        // consulted when the service is on, and otherwise a long toast warns that changes are not
        // allowed during a call.
        Boolean enableInput = !(OsmoService.isOn()) || (OsmoService.sip.getCallState() == SipEngine.CallState.IDLE);

        Log.d("[RingtonesManagement]", "onResume() - enableInput:" + enableInput);
        if (!enableInput) {
            MessageBox.instance().showToast(this, getString(R.string.changes_are_not_allowed_during_a_call),
                    Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onStart() {
        Log.v("[RingtonesManagement]", "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {

        // Same cleanup as onBackPressed; the activity then finishes, so it is not kept once hidden
        // and an unsaved pick is dropped.
        if (currentRingtone != null) {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(false);
            currentRingtone.stop();
            currentRingtone = null;
        }

        super.onStop();
        Log.v("[RingtonesManagement]", "onStop() calling finish()");
        finish();
    }
}
