/*
 * Shows a two-step acceptance screen at launch: first the EULA page, then the emergency
 * disclaimer, each recorded as a boolean in the default shared preferences. Once both flags are
 * true, onCreate skips the layout and forwards straight to OsmoTabActivity with the launch
 * intent's extras. Agreeing to the EULA stores its flag and restarts this activity so the
 * disclaimer step is shown. Agreeing to the disclaimer stores that flag and opens OsmoTabActivity
 * with the initial service start extra. Cancelling at either step closes the screen without
 * storing anything.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import androidx.core.splashscreen.SplashScreen;

import com.telderen.osmc.activities.base.AppActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.widget.LollipopFixedWebView;

public class Disclaimer extends AppActivity implements View.OnClickListener {

    /**
     * Both readers default to false, so a fresh install goes through both steps.
     */
    public static boolean agreedDisclaimer(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disclaimer", false);
    }

    public static boolean agreedEula(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EULA", false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.AgreeButton) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            // The EULA flag tells which step the user just agreed to, matching the page that
            // onCreate loaded.
            if (!agreedEula(this)) {
                editor.putBoolean("EULA", true);
                editor.commit();
                finish();
                // Restarting this activity runs onCreate again with the EULA flag set, so it loads
                // the disclaimer text instead.
                startActivity(new Intent(this, Disclaimer.class));
            } else {
                editor.putBoolean("disclaimer", true);
                editor.commit();
                Intent intent = new Intent(this, OsmoTabActivity.class);
                intent.putExtra("com.torrovo.osmo.extra.INITIAL_SVC_START", true);
                startActivity(intent);
                finish();
            }
        } else {
            //onClick CancelButton
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this); // Handle the splash screen transition.
        // The splash screen has to be installed and the theme set before super.onCreate for both
        // to take effect.
        setTheme(R.style.Theme_AppOsmo);
        super.onCreate(savedInstanceState);
        if (agreedDisclaimer(this) && agreedEula(this)) {
            Intent intent = new Intent(this, OsmoTabActivity.class);
            Bundle extras = getIntent().getExtras();
            // Extras from the launching intent are passed on, so whatever started the app still
            // reaches the tab activity.
            if (extras != null) { intent.putExtras(getIntent().getExtras()); }
            startActivity(intent);
            finish();
            return;
        } else {
            setContentView(R.layout.disclaimer);
        }

        LollipopFixedWebView wv = (LollipopFixedWebView) findViewById(R.id.eulaWebView);
        WebSettings webSettings = wv.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (!agreedEula(this)) {
            // show eula.html.
            setTitle(getString(R.string.eula_label));
            wv.loadUrl("file:///android_res/raw/eula.html");
        } else {
            // show disclaimer text.
            setTitle(getString(R.string.emergency_label));
            // The string's newline characters are turned into br tags because loadData renders it
            // as HTML, where plain newlines would collapse.
            wv.loadData(getString(R.string.disclaimer_text).replaceAll("\\n", "<br />"), "text/html", "UTF-8");
        }

        Button acceptBtn = (Button) findViewById(R.id.AgreeButton);
        acceptBtn.setOnClickListener(this);
        Button cancelBtn = (Button) findViewById(R.id.CancelButton);
        cancelBtn.setOnClickListener(this);
    }
}
