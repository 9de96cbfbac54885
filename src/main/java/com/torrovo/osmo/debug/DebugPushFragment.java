/*
 * Shows a debug screen holding the stored token and, when the fragment's arguments carry non-empty
 * text under EXTRA_TEXT, that text framed by dashed lines. onCreateView inflates the centered-text
 * layout, then onViewCreated builds the string and puts it in the layout's TextView.
 */
package com.torrovo.osmo.debug;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderen.osmc.fragments.AppFragment;
import com.fennora.osmo.settings.DefaultPrefs;
import com.torrovo.osmo.R;

public class DebugPushFragment extends AppFragment {
  public static final String FRAGMENT_ID = "debug_fragment";
  public static final String EXTRA_TEXT = "extras_text";

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    return inflater.inflate(R.layout.text_center_layout, container, false);
  }

  @SuppressLint("SetTextI18n")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    String dumpText = "Token:\n" + DefaultPrefs.getTokenPreference(getContext());

    // getArguments() must not be null here, so the fragment has to be created with an arguments
    // bundle or this call throws NullPointerException.
    String notificationContents = getArguments().getString(EXTRA_TEXT);
    // A missing key or an empty string skips the section, leaving only the token part.
    if (!TextUtils.isEmpty(notificationContents)) {
      dumpText += "\n\nPush Notification Contents\n" +
          "-----------\n" + notificationContents + "\n" +
          "-----------";
    }

    TextView output = (TextView) view.findViewById(R.id.dummyTextView1);
    // Lets the user select and copy the dumped text.
    output.setTextIsSelectable(true);
    output.setText(dumpText);
  }

}
