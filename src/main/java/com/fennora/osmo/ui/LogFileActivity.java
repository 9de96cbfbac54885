package com.fennora.osmo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Shows one log file. It is read on a background thread, and blocks of up to 50 lines are posted
 * to a handler that appends them on the UI thread.
 */
public class LogFileActivity extends AppActivity
{
    public static final int BUFFER_SIZE = 1024;
    /**
     * Error handler message id
     */
    public static final int MSG_ERROR = 0;
    /**
     * Data handler message id
     */
    public static final int MSG_DATA = 1;
    /**
     * EOF handler message id
     */
    public static final int MSG_EOF = 2;
    /**
     * Number of lines insert block size
     */
    public static final int MSG_DATA_BLOCK_SIZE = 50;
    /**
     * Static, so it is shared by all instances. onStart resets it, the progress dialog's cancel
     * sets it, and the reader checks it between blocks.
     */
    private static boolean cancelled = false;
    /**
     * OnCancel handler
     */
    private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
    {
        public void onCancel(DialogInterface dialog)
        {
            Log.d("[LogFileActivity]", "onCancel");
            // The reader stops only after finishing its current block of up to MSG_DATA_BLOCK_SIZE
            // lines.
            LogFileActivity.cancelled = true;
        }
    };
    /**
     * Read File content
     */
    private final Runnable readRunnable = new Runnable()
    {
        public void run()
        {
            readFile();
        }
    };
    /**
     * Handler of incoming messages from the reader thread.
     */
    private final Handler messageHandler = new MessageHandler(this);
    private String fileName;
    private MenuItem zoomMenuItem;
    private float defaultTextSize;
    private ProgressDialog progressDialog = null;
    private TextView textView;
    private View scrollView;

    /**
     * Dismiss any outstanding progress dialog
     */
    private void dismissProgress()
    {
        if (null != progressDialog)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * MSG_DATA received handler
     */
    private void appendText(String text)
    {
        textView.append(text);
    }

    /**
     * MSG_EOF received handler
     */
    private void handleEof()
    {
        Log.d("[LogFileActivity]", "handleMessageEOF");
        // EOF is posted even after an error or a cancel, so this runs once at the end of every
        // read.
        if (textView.getText().length() == 0)
        {
            MessageBox.instance().showToast(this, getString(R.string.log_file_empty), Toast.LENGTH_LONG);
            textView.setText(R.string.log_file_empty);
        }
        textView.setVisibility(View.VISIBLE);
        // The scroll is posted so it runs after layout has taken in the appended text. The
        // progress dialog is dismissed only after that scroll.
        scrollView = findViewById(R.id.display_scroll);
        scrollView.post(new Runnable()
        {
            public void run()
            {
                scrollView.scrollTo(0, textView.getHeight());
                dismissProgress();
            }
        });
    }

    /**
     * MSG_ERROR received handler
     */
    private void handleError(Exception e)
    {
        dismissProgress();
        // getMessage may return null, which leaves the view blank.
        String message = e.getMessage();
        textView.setText(message);
        Log.e("[LogFileActivity]", "handleMessageError", e);
    }

    /**
     * Reader thread runnable
     */
    private void readFile()
    {
        BufferedReader reader = null;
        try
        {
            // The file is read from the app's internal files directory. fileName comes from the
            // "file" extra.
            reader = new BufferedReader(new FileReader(getFilesDir().getAbsolutePath() + "/" + fileName), BUFFER_SIZE);
            String line = reader.readLine();
            while (line != null && !cancelled)
            {
                StringBuilder builder = new StringBuilder(5000);
                // Example: 120 lines give three MSG_DATA messages of 50, 50 and 20 lines, then
                // MSG_EOF.
                for (int i = 0; line != null && i < MSG_DATA_BLOCK_SIZE; ++i)
                {
                    builder.append(line);
                    builder.append('\n');
                    line = reader.readLine();
                }
                Message m = messageHandler.obtainMessage(MSG_DATA);
                m.obj = builder.toString();
                // The handler was created on the main thread, so appendText runs on the UI thread,
                // where touching textView is allowed.
                messageHandler.sendMessage(m);
            }
        }
        catch (IOException ioEx)
        {
            Log.e("[LogFileActivity]", "IOException", ioEx);
            Message m = messageHandler.obtainMessage(MSG_ERROR);
            m.obj = ioEx;
            messageHandler.sendMessage(m);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioEx)
                {
                    // ignore;
                }
            }
            // Sent in finally so the progress dialog is always dismissed, after success, error or
            // cancel.
            Message m = messageHandler.obtainMessage(MSG_EOF);
            messageHandler.sendMessage(m);
        }
    }

    /**
     * Called when the activity is starting
     *
     * @param savedInstanceState: contains the activity's previously saved
     * state, or null
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_display_layout);
        Log.d("[LogFileActivity]", "onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // Without extras fileName stays null, so the header is empty.
            fileName = extras.getString("file");
        }
        ((TextView) findViewById(R.id.logfileNameHeader)).setText(fileName);
        textView = findViewById(R.id.display_text);
        // Pixel size kept as the baseline for the zoom toggle.
        defaultTextSize = textView.getTextSize();
    }

    /**
     * Initialize the contents of the option menu
     *
     * @param menu: The options menu in which you place your items.
     * @return: Returns true for the menu to be displayed
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        menu.add(0, Menu.FIRST, 0, R.string.start).setIcon(android.R.drawable.arrow_up_float);
        // Kept so onPrepareOptionsMenu can swap the icon to match the zoom state.
        zoomMenuItem = menu.add(0, Menu.FIRST + 1, 0, R.string.zoom).setIcon(android.R.drawable.ic_menu_zoom);
        menu.add(0, Menu.FIRST + 3, 0, R.string.end).setIcon(android.R.drawable.arrow_down_float);
        return true;
    }

    /**
     * This hook is called whenever an item in the option menu is selected
     *
     * @param item: The menu item that was selected.
     * @return: Returns false to allow normal menu processing to proceed, true
     * to consume it here
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            case Menu.FIRST:
                scrollView = findViewById(R.id.display_scroll);
                if (null != scrollView)
                {
                    scrollView.post(new Runnable()
                    {
                        public void run()
                        {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                }
                break;
            case Menu.FIRST + 1:
                // sizes are in pixels, as returned by getTextSize()
                if (textView.getTextSize() > defaultTextSize)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
                else
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.4f * defaultTextSize);
                break;
            case Menu.FIRST + 3:
                scrollView = findViewById(R.id.display_scroll);
                if (null != scrollView)
                {
                    scrollView.post(new Runnable()
                    {
                        public void run()
                        {
                            scrollView.scrollTo(0, textView.getHeight());
                        }
                    });
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Prepare the screen menu. This is called right before the menu is shown,
     * every time it is shown.
     *
     * @param menu: The options menu as last shown or first initialized by
     * onCreateOptionsMenu
     * @return: You must return true for the menu to be displayed
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // update zoom icon
        if (textView.getTextSize() > defaultTextSize)
            zoomMenuItem.setIcon(android.R.drawable.ic_menu_search);
        else
            zoomMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
        return true;
    }

    /**
     * Called when the activity is becoming visible to the user
     */
    @Override
    public void onStart()
    {
        super.onStart();
        cancelled = false;
        textView.setText("");
        // Reading starts on every onStart, with the cancel flag cleared first so an earlier cancel
        // does not stop it.
        progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
                getString(R.string.reading_log_file), true, true, cancelListener);
        // File input runs off the UI thread; results come back only through messageHandler.
        Thread t = new Thread(null, readRunnable, "readThread");
        t.start();
    }

    /**
     * Handler of incoming messages from the log file reader thread
     */
    private static class MessageHandler extends Handler
    {
        /**
         * The weak reference keeps queued messages from holding a destroyed activity in memory.
         */
        final WeakReference<LogFileActivity> activityRef;

        MessageHandler(LogFileActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LogFileActivity logFileActivity = activityRef.get();
            // Messages are dropped once the activity is gone or isFinished reports true.
            if (logFileActivity != null && !logFileActivity.isFinished())
            {
                switch (msg.what)
                {
                    // end of file reached
                    case LogFileActivity.MSG_EOF:
                        logFileActivity.handleEof();
                        break;
                    // data received
                    case LogFileActivity.MSG_DATA:
                        logFileActivity.appendText((String) msg.obj);
                        break;
                    // error handler
                    case LogFileActivity.MSG_ERROR:
                        logFileActivity.handleError((Exception) msg.obj);
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }
    }
}
