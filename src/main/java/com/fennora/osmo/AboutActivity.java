/*
 * Shows one of several documents in a web view, chosen by the action string of the launching
 * intent. onCreate sets the layout, then either passes a non-empty action to showDocument or
 * finishes at once.
 */
package com.fennora.osmo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

public class AboutActivity extends AppActivity {

   private static final String TAG = AboutActivity.class.getSimpleName();

   /**
    * Hides the button row, then loads the page that matches docName. An unmatched name leaves the
    * view empty and the title unchanged.
    */
   private void showDocument(String docName) {
      findViewById(R.id.buttonsLayout).setVisibility(View.GONE);
      WebView webView = (WebView) findViewById(R.id.eulaWebView);
      WebSettings settings = webView.getSettings();
      settings.setUseWideViewPort(false);

      switch (docName) {
         case "EULA":
            setTitle(getString(R.string.eula_label));
            webView.loadUrl("file:///android_res/raw/eula.html");
            break;
         case "disclaimer":
            setTitle(getString(R.string.emergency_label));
            // The regex \n turns each newline in the resource text into a <br /> tag, since HTML
            // would otherwise collapse the line breaks into spaces.
            webView.loadData(
               getString(R.string.disclaimer_text).replaceAll("\\n", "<br />"),
               "text/html", "UTF-8");
            break;
         case "eula_addon":
            setTitle(getString(R.string.third_party_components));
            webView.loadUrl("file:///android_res/raw/tpsi.html");
            break;
         case "privacy_policy":
            setTitle(getString(R.string.privacy_policy));
            webView.loadUrl("https://company.example/en/privacy-policy");
            break;
         default:
            break;
      }
   }
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.disclaimer);
      Intent intent = getIntent();
      // The isEmpty test also stops a null action from reaching the switch on strings, which would
      // throw on null.
      if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
         Log.d(TAG, "Intent Data: " + getIntent().getAction());
         showDocument(intent.getAction());
      } else {
         // Do not show this activity without action.
         finish();
      }
   }
}
