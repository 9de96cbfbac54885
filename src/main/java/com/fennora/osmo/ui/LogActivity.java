package com.fennora.osmo.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.telderen.osmc.activities.base.AppListActivity;
import com.fennora.osmo.SdCardManager;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.mdm.MDMManager;
import com.fennora.osmo.ui.adapters.LogListAdapter;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.permission.PermissionManager;
import com.torrovo.osmo.util.permission.PermissionType;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Lists the stored log files. A click opens a file; a long click offers export or view. The
 * options menu refreshes the list, deletes all files, mails a zip of the logs or changes the log
 * level.
 */
public class LogActivity extends AppListActivity
{
    /**
     * Tag name for this class to be used in log files
     */
    private static final String TAG = "[LogActivity]";
    /**
     * Extension to denote files that have been zipped
     */
    public static final String ZIP_SUFFIX = ".zip";
    /**
     * Status header
     */
    private TextView headerView;
    /**
     * Recipient e-mail addresses for log files
     */
    private String[] recipients;
    /**
     * Log selected file name
     */
    private String selectedFileName;
    /**
     * Log selected file position
     */
    private String selectedPosition;
    /**
     * Parent context
     */
    private Context context;
    /**
     * Email log files menu item
     */
    private MenuItem sendMenuItem;
    /**
     * Dialog for displaying editable log level options
     */
    private AlertDialog levelDialog;
    /**
     * customized log level names
     */
    private CharSequence[] levelNames;
    /**
     * private data
     */
    private Log logHelper;

    /**
     * handle email log files menu item
     */
    private void sendLogFiles()
    {
        // recipients stays null when no custsvc_email preference was stored, and it is handed to
        // the task unchanged.
        new MailLogTask(context, recipients).execute();
    }

    /**
     * handle delete log files menu item
     */
    private void showDeleteConfirm()
    {
        Log.v(TAG, "handleDeleteFilesMenuItem");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.log_delete_query);
        builder.setCancelable(false);
        builder.setPositiveButton(getText(R.string.yes), this::onDeleteConfirmed);
        builder.setNegativeButton(getText(R.string.no), this::onDeleteCancelled);
        builder.show();
    }

    /**
     * Below TIRAMISU the storage permission is requested first, and this method is passed as the
     * callback so the check runs again after the grant. From TIRAMISU on, sending starts without a
     * request.
     */
    private void checkPermissionAndSend()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if (PermissionManager.getPermissionsGeneric(PermissionType.STORAGE, this,
                    this::checkPermissionAndSend))
                this.sendLogFiles();
        }
        else
            this.sendLogFiles();
    }

    /**
     * handle settings menu item
     */
    private void showLogLevelDialog()
    {
        Log.v(TAG, "handleSettingsMenuItem");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_log_level);
        builder.setCancelable(true);
        // The current log state preselects an entry, so it must be a valid index into levelNames
        // (0..3).
        builder.setSingleChoiceItems(levelNames, this.logHelper.getLogState(), this::onLogLevelSelected);
        this.levelDialog = builder.create();
        this.levelDialog.show();
    }

    /**
     * onClick Delete All yes button handler
     *
     * @param dialog: ignored
     * @param whichButton: ignored
     */
    private void onDeleteConfirmed(DialogInterface dialog, int whichButton)
    {
        // The list and header are refreshed after the delete so the file count matches what is
        // left. Logging is restarted last so it writes into fresh files.
        this.logHelper.deleteLogFiles(this.context, 0);
        ((LogListAdapter) getListAdapter()).RefreshData();
        updateHeader(null);
        // Restart the logging service
        this.logHelper.service.restart(this.context);
    }

    /**
     * onClick Delete All no button handler
     *
     * @param dialog: ignored
     * @param whichButton: ignored
     */
    private void onDeleteCancelled(DialogInterface dialog, int whichButton)
    {
        ((LogListAdapter) getListAdapter()).RefreshData();
    }

    /**
     * Log Level Dialog handler called when a log level has been selected
     *
     * @param dialog: ignored
     * @param which: index of the selected log level
     */
    private void onLogLevelSelected(DialogInterface dialog, int which)
    {
        // which is the index into levelNames. The same index is passed to setLogState below, so
        // list order and log state values must match.
        String selectedLevel = getString(R.string.log_level) + " " + levelNames[which].toString();
        updateHeader(selectedLevel);
        android.util.Log.d(TAG, "Log State set " + this.logHelper.setLogState(this.context, which));
        // 3 is the maximum log level
        if (this.logHelper.getLogState() == 3)
            MessageBox.instance().showAlert(this.context, getString(R.string.log_warning), getString(R.string.maximum));
        // Picking a single-choice item does not close an AlertDialog, so the dialog is dismissed
        // here.
        levelDialog.dismiss();
    }

    /**
     * When a list item is long clicked
     *
     * @param parent: The AdapterView where the click happened.
     * @param view: The view within the AdapterView that was clicked (this will
     * be a view provided by the adapter)
     * @param position: The position of the view in the adapter.
     * @param id: The row id of the item that was clicked.
     */
    private boolean onFileLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        showFileOptions(view, position);
        // Returning true consumes the long click, so onListItemClick does not also open the file.
        return true;
    }

    /**
     * Unlike checkPermissionAndSend, the grant callback is exportToSdCard itself, so after a grant
     * the export runs without a second check.
     */
    private void checkPermissionAndExport(DialogInterface dialog, int whichButton)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if (PermissionManager.getPermissionsGeneric(PermissionType.STORAGE, this,
                    this::exportToSdCard))
                this.exportToSdCard();
        }
        else
            this.exportToSdCard();
    }

    /**
     * onClick Open File button handler
     *
     * @param dialog: ignored
     * @param whichButton: ignored
     */
    private void openFileView(View view, DialogInterface dialog, int whichButton)
    {
        // view must be a LogEntryView. Its title is the file name that LogFileActivity reads from
        // the "file" extra.
        Intent intent = new Intent(this, LogFileActivity.class);
        LogEntryView entryView = (LogEntryView) view;
        intent.putExtra("file", entryView.getTitle());
        startActivity(intent);
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton)
    {
        dialog.dismiss();
    }

    /**
     * Context menu for the log report list
     *
     * @param view: The view within the AdapterView that was clicked (this will
     * be a view provided by the adapter)
     * @param position: The position of the view in the adapter.
     */
    private void showFileOptions(View view, int position)
    {
        // Name and position are kept in fields because the export may run later, from the
        // permission callback, after this dialog is gone.
        selectedPosition = String.valueOf(position);
        LogEntryView entryView = (LogEntryView) view;
        selectedFileName = entryView.getTitle();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getText(R.string.log_option));
        builder.setCancelable(true);
        builder.setPositiveButton(getText(R.string.log_export_sdcard), this::checkPermissionAndExport);
        // The lambda captures the long-clicked row so "view" opens that file.
        builder.setNegativeButton(getText(R.string.log_view_file), (dlg, which) -> this.openFileView(view, dlg, which));
        builder.show();
    }

    /**
     * Copy a selected report to external storage
     */
    private void exportToSdCard()
    {
        SdCardManager.saveFileAsync(getApplicationContext(), this.selectedFileName, selectedPosition);
    }

    // ------------------------------------
    // Update the title in status area
    // ------------------------------------

    /**
     * Sets the header title to text if provided or the list of items otherwise
     *
     * @param text: Optional text for the header
     */
    private void updateHeader(String text)
    {
        // Without the header view in the layout, header updates do nothing.
        if (null == headerView)
            return;
        // Explicit text takes precedence. Otherwise the count is shown, e.g. 3 files gives "3 "
        // followed by the log_files_found text. With no files the header is hidden.
        if (text != null)
        {
            headerView.setText(text);
            headerView.setVisibility(View.VISIBLE);
        }
        else if (getListAdapter().getCount() > 0)
        {
            String title = getListAdapter().getCount() + " ";
            title += getString(R.string.log_files_found);
            headerView.setText(title);
            headerView.setVisibility(View.VISIBLE);
        }
        else
            headerView.setVisibility(View.GONE);
    }

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState: If the activity is being re-initialized after
     * previously being shut down then this Bundle contains the data it most
     * recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is
     * null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_activity_layout);
        context = this;
        logHelper = Log.getLogInstance(this);
        headerView = findViewById(R.id.logfileNameHeader);
        // The adapter must be set and filled before updateHeader, which reads its count.
        setListAdapter(new LogListAdapter(this));
        ((LogListAdapter) getListAdapter()).RefreshData();
        // Set up the updated header
        updateHeader(null);
        // retrieve default email address
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty default means no stored address, and recipients is then left null.
        String email = sp.getString("custsvc_email", "");
        if (!TextUtils.isEmpty(email))
            recipients = new String[]
            {email};
        // set local log levels
        levelNames = new String[4];
        levelNames[0] = getResources().getString(R.string.cfw_status_disabled);
        levelNames[1] = getResources().getString(R.string.minimum);
        levelNames[2] = getResources().getString(R.string.medium);
        levelNames[3] = getResources().getString(R.string.maximum);
        // handle log file entry long click to support export or view
        getListView().setOnItemLongClickListener(this::onFileLongClick);
    }

    // Menu Stuff
    // ----------
    /**
     * Initializes log menu
     *
     * @param menu: The options menu in which menu items are to be placed.
     * @return: Returns true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Item ids Menu.FIRST to Menu.FIRST + 3 must stay in step with the switch in
        // onOptionsItemSelected.
        menu.add(0, Menu.FIRST, 0, R.string.menu_refresh)
                .setIcon(R.drawable.ic_menu_refresh);
        menu.add(0, Menu.FIRST + 1, 0, R.string.menu_delete)
                .setIcon(android.R.drawable.ic_menu_delete);
        // Kept so onPrepareOptionsMenu can enable or disable sending.
        sendMenuItem = menu.add(0, Menu.FIRST + 2, 0, R.string.menu_send);
        sendMenuItem.setIcon(android.R.drawable.ic_menu_send);
        menu.add(0, Menu.FIRST + 3, 0, R.string.log_level_btn)
                .setIcon(android.R.drawable.ic_menu_manage);
        return true;
    }

    /**
     * When a list item is clicked
     *
     * @param l: The ListView where the click happened
     * @param v: The view within the ListView that was clicked (this will be a
     * view provided by the adapter)
     * @param position: The position of the view in the list.
     * @param id: The row id of the item that was clicked.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        Intent intent = new Intent(this, LogFileActivity.class);
        LogEntryView entryView = (LogEntryView) v;
        intent.putExtra("file", entryView.getTitle());
        startActivity(intent);
    }

    /**
     * Handles log menu items selection
     *
     * @param item: The menu item that was selected.
     * @return: Returns false if the item is not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is ignored; all four ids are handled here.
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            case Menu.FIRST:
                ((LogListAdapter) getListAdapter()).RefreshData();
                break;
            case Menu.FIRST + 1:
                showDeleteConfirm();
                break;
            case Menu.FIRST + 2:
                checkPermissionAndSend();
                break;
            case Menu.FIRST + 3:
                // When MDM disallows log level changes, only an information dialog is shown.
                if (!MDMManager.logStateEnabled(this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.set_log_level);
                    builder.setMessage(R.string.mdmLogleveldisabled);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, LogActivity::dismissDialog).create().show();
                }
                else
                {
                    showLogLevelDialog();
                }
                break;
            default:
                return false;
        }
        return true;
    }

    // End of Menu

    /**
     * Called when an options menu has been closed
     *
     * @param menu: The options menu as last shown or passed to
     * onCreateOptionsMenu(Menu).
     */
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
        // onPrepareOptionsMenu replaced the header with the level text, so the file count is
        // restored once the menu closes.
        updateHeader(null);
    }

    /**
     * Prepare the menu for display
     *
     * @param menu: The options menu as last shown or passed to
     * onCreateOptionsMenu(Menu).
     * @return: Returns false if not prepared, otherwise true
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        String levelText;
        // Any saved state other than 1 to 3 is shown as disabled.
        switch (this.logHelper.getSavedState(this))
        {
            case 1:
                levelText = getString(R.string.log_level) + " " + getString(R.string.minimum);
                break;
            case 2:
                levelText = getString(R.string.log_level) + " " + getString(R.string.medium);
                break;
            case 3:
                levelText = getString(R.string.log_level) + " " + getString(R.string.maximum);
                break;
            default:
                levelText = getString(R.string.log_level) + " " + getString(R.string.cfw_status_disabled);
                break;
        }
        boolean enabled = true;
        // Without external storage, the header shows that instead of the level, and sending is
        // disabled.
        if (!Log.externalStorageAvailable())
        {
            levelText = getString(R.string.log_no_sdcard);
            enabled = false;
        }
        // sendMenuItem is assigned in onCreateOptionsMenu, which runs before the menu is first
        // prepared.
        sendMenuItem.setEnabled(enabled);
        updateHeader(levelText);
        return true;
    }

    /**
     * Update the list on Resume
     */
    @Override
    public void onResume()
    {
        // Refreshes on every resume, so files changed while away, e.g. by an export or by logging,
        // are shown.
        super.onResume();
        ((LogListAdapter) getListAdapter()).RefreshData();
    }

    /**
     * Async task to mail log files
     */
    private static class MailLogTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Zips the logs in the background, then offers the first matching zip to a mail app. The
         * class is static, but the context passed in is the activity and is held for as long as
         * the task lives. Cancelling the progress dialog cancels the task.
         */
        private final DialogInterface.OnCancelListener cancelListener = this::onCancelRequested;
        @SuppressLint("StaticFieldLeak") private Context context;
        private ProgressDialog progressDialog = null;
        private String[] recipients;

        MailLogTask(Context context, String[] recipients)
        {
            this.context = context;
            this.recipients = recipients;
        }

        /**
         * Called when the background task is cancelled
         *
         * @param dialog: The parent dialog that has been cancelled
         */
        private void onCancelRequested(DialogInterface dialog)
        {
            Log.v(TAG, "MailLogFiles - OnCancelListener");
            // After cancel(true), onPostExecute is not called, and onCancelled dismisses the
            // progress dialog instead.
            this.cancel(true);
        }

        private static boolean isLogZip(File file)
        {
            String name = file.getName();
            // The match is case sensitive: "OSMO_log.zip" matches, "osmo_log.zip" and
            // "OSMO_log.txt" do not.
            return name.startsWith("OSMO") && name.endsWith(ZIP_SUFFIX);
        }

        @Override
        protected Void doInBackground(Void... arg0)
        {
            Log.v(TAG, "MailLogFiles Async Task - doInBackground");
            SdCardManager.saveZipSync(context);
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground(Params...). The specified
         * result is the value returned by doInBackground(Params...). This
         * method won't be invoked if the task was cancelled.
         *
         * @param result: The result of the operation computed by
         * doInBackground(Params...).
         */
        @Override
        protected void onPostExecute(Void result)
        {
            Log.v(TAG, "MailLogFiles - onPostExecute");
            if (this.progressDialog != null)
            {
                this.progressDialog.dismiss();
            }
            try
            {
                FileFilter filter = MailLogTask::isLogZip;
                File[] files = new File(LogService.getNorriLioDir()).listFiles(filter);
                // listFiles returns null when the directory is missing or cannot be read. Only the
                // first match is sent, and listFiles gives no defined order.
                if (files != null && files.length > 0)
                {
                    File file = new File(LogService.getNorriLioDir() + "/" + files[0].getName());
                    Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    mailIntent.setType("application/zip");
                    mailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                    // The authority must match the FileProvider declared by the app, or
                    // getUriForFile throws and the catch below handles it.
                    Uri uri = FileProvider.getUriForFile(this.context, "com.torrovo.osmo.provider", file);
                    mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    String[] mimeTypes = new String[]
                            {"application/zip"};
                    // ClipData and the read grant let the receiving app open the content URI.
                    // setFlags replaces any flags set earlier.
                    mailIntent.setClipData(new ClipData("Mail Log file", mimeTypes, new ClipData.Item(uri)));
                    mailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The chooser wraps the prepared intent, whose clip data and grant flag stay
                    // with it.
                    mailIntent = Intent.createChooser(mailIntent, "Mail Log file...");
                    context.startActivity(mailIntent);
                    Log.d(TAG, "MailLogFiles - Sending to " + Arrays.toString(this.recipients));
                }
                else
                {
                    MessageBox.instance().showAlert(context, context.getString(R.string.log_no_files_found),
                            context.getString(R.string.app_name));
                }
            }
            catch (Exception e)
            {
                // Every exception is logged. Missing external storage additionally gets an alert.
                if (!Log.externalStorageAvailable())
                {
                    MessageBox.instance().showAlert(context, context.getString(R.string.log_no_sdcard),
                            context.getString(R.string.app_name));
                }
                Log.e(TAG, "MailLogFiles - handleMailAllFiles Exception: ", e);
            }
        }

        /**
         * Called when the background task is cancelled
         */
        @Override
        protected void onCancelled()
        {
            if (this.progressDialog != null)
            {
                this.progressDialog.dismiss();
            }
            Log.v(TAG, "MailLogFiles - onCancelled");
        }

        /**
         * Runs on the UI thread before doInBackground(Params...).
         */
        @Override
        protected void onPreExecute()
        {
            Log.v(TAG, "MailLogFiles - onPreExecute");
            // Runs on the UI thread before the zip is built in doInBackground.
            SdCardManager.deleteFilesSync(true);
            // The dialog is indeterminate and cancelable; cancelling it calls onCancelRequested.
            this.progressDialog = ProgressDialog.show(this.context, context.getString(R.string.app_name),
                    context.getString(R.string.log_compressing), true, true, this.cancelListener);
        }
    }
}
