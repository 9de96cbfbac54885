package com.fennora.osmo.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

/**
 * Sole responsibility:
 * - support the runtime request for permissions.
 */

public class PermissionsHandler {

    /**
     * Request codes must stay distinct so result handlers can tell which request answered.
     */
    public static final int REQUEST_READ_PHONE_STATE = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_READ_CONTACTS = 3;
    public static final int REQUEST_WRITE_EXTERNAL = 4;
    public static final int REQUEST_WRITE_SETTINGS = 5;
    public static final int REQUEST_WRITE_EXTERNAL_FOR_MAIL = 6;
    public static final int REQUEST_FINE_LOCATION = 7;
    public static final int REQUEST_BASIC_PHONE_PERMISSIONS = 8;
    public static final int REQUEST_OVERLAY_PERMISSION = 9;

    /**
     * Read and write are always requested together. isContactPermissionGranted needs both.
     */
    private static final String[] contactPermissions = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };

    private static boolean shouldShowCameraRationale(Activity activity)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
    }

    /**
     * True only with at least two results and none denied. An empty or single-entry array gives
     * false, which suits the two-permission requests (basic phone, contacts).
     */
    public static boolean allGranted(int[] grantResults){
        boolean granted = false;

        if(grantResults.length > 1){
            for(int results:grantResults) {
                if(results == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
            granted = true;
        }

        return granted;
    }

    /**
     * Checks, if the permissions necessary to start a call can be granted.
     * @param context Context of the caller
     * @param activity Activity to request permission from.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void checkPermissionsForCall(Context context, Activity activity, Fragment fragment) {
        // REQUEST_READ_PHONE_STATE only picks the rationale check. The request made on Yes uses
        // REQUEST_BASIC_PHONE_PERMISSIONS (8) for READ_PHONE_STATE and RECORD_AUDIO. A null
        // builder means the Settings prompt was already shown.
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.callPermissionTitle),
                R.string.enablePermissionsForCall, R.string.rationaleMessageMakeCall, context, activity, REQUEST_READ_PHONE_STATE);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onBasicPhoneConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    /**
     *
     * @param context Context from which permission request is called
     * @param activity Activity to request permission from.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void checkPermissionsForContact(final Context context, final Activity activity, final Fragment fragment) {
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.contactsPermissionTitle),
                R.string.enablePermissionsForContacts, R.string.rationaleMessageContacts, context, activity, REQUEST_READ_CONTACTS);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onContactsConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    /**
     *
     * @param context Context from which permission request is called
     * @param activity Activity to request permission from.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void checkPermissionsForExernalMail(final Context context, final Activity activity, final Fragment fragment) {
        // The rationale is chosen with REQUEST_WRITE_EXTERNAL, but Yes requests with
        // REQUEST_WRITE_EXTERNAL_FOR_MAIL (6). This lets the result handler tell a mail request
        // from a plain storage request (4).
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.storagePermissionTitle),
                R.string.enablePermissionsForStorage, R.string.rationaleMessageStorage, context, activity, REQUEST_WRITE_EXTERNAL);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onMailStorageConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    public static void checkPermissionsForLocation(Context context, Activity activity, Fragment fragment){
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.locPermissionTitle),
                R.string.enablePermissionsForLocation, R.string.rationaleMessageLocation, context, activity, REQUEST_FINE_LOCATION);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onLocationConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    public static void checkPermissionsForOverlay(Context context, Activity activity, Fragment fragment){
        // Before Android M, overlay permission is granted at install time, so there is nothing to
        // ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        String message = context.getString(R.string.overlay_permission);
        // With a rationale, Yes requests the permission. Otherwise the user is offered the system
        // overlay settings screen.
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            AlertDialog.Builder builder = showExplanation(context, message,
                    R.string.overlay_permission_rational);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onOverlayConfirmed(activity, fragment, dialog, which));
            builder.create().show();

        } else {
            showExplanationForOverlayDenied(context, activity);
        }
    }
    
    /**
     *
     * @param context Context from which permission request is called
     * @param activity Activity to request permission from.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void checkPermissionsForStorage(final Context context, final Activity activity, final Fragment fragment) {
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.storagePermissionTitle),
                R.string.enablePermissionsForStorage, R.string.rationaleMessageStorage, context, activity, REQUEST_WRITE_EXTERNAL);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onStorageConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    public static void checkPermissionsForVideo(final Context context, final Activity activity, final Fragment fragment){
        AlertDialog.Builder builder = showRationaleOrRequest(context.getString(R.string.cameraPermissionTitle),
                R.string.enablePermissionsForCamera, R.string.rationaleMessageCamera, context, activity, REQUEST_CAMERA);
        if (builder != null) {
            builder.setPositiveButton(R.string.yes, (dialog, which) -> onCameraConfirmed(activity, fragment, dialog, which));
            builder.create().show();
        }
    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS must be granted.
     */
    public static boolean isContactPermissionGranted(Context context){
        return (isPermissionGranted(Manifest.permission.READ_CONTACTS, context) &&
                isPermissionGranted(Manifest.permission.WRITE_CONTACTS, context));

    }

    public static boolean isLocationForNetworkPermissionGranted(Context context){
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, context);
    }

    public static boolean isPermissionGranted(String permission, Context context){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Calls need both READ_PHONE_STATE and RECORD_AUDIO, matching what requestBasicPermissions
     * asks for.
     */
    public static boolean isPhoneStatePermissionGranted(Context context) {
        boolean isGranted = isPermissionGranted(Manifest.permission.READ_PHONE_STATE, context) &&
                            isPermissionGranted(Manifest.permission.RECORD_AUDIO, context);

        return isGranted;
    }

    /**
     * Returns a dialog explaining the permission if a rationale should be shown,
     * otherwise shows a dialog prompting the user to open Settings to grant the permission.
     * @param settingsTextId String to display in fallback dialog.
     * @return Alert dialog to display, or null if the settings prompt was shown.
     */
    private static AlertDialog.Builder showRationaleOrRequest(String deniedTitle, int settingsTextId, int rationaleTextId, Context context, Activity activity, int requestCode) {
        // requestCode only selects the rationale check. Codes without a case leave display false
        // and lead to the Settings prompt.
        boolean display = false;
        switch (requestCode){
            case REQUEST_READ_PHONE_STATE:
                display = shouldShowPhoneStateRationale(activity);
                break;
            case REQUEST_CAMERA:
                display = shouldShowCameraRationale(activity);
                break;
            case REQUEST_READ_CONTACTS:
                display = shouldShowContactsRationale(activity);
                break;
            case REQUEST_WRITE_EXTERNAL:
                display = shouldShowStorageRationale(activity);
                break;
            case REQUEST_FINE_LOCATION:
                display = shouldShowLocationRationale(activity);
                break;
        }
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // "don't ask again", so both cases go to the Settings prompt.
        if (!display) {
            //This message offers to navigate to the permission settings.
            showSettingsPrompt(context, settingsTextId);
            return null;
        } else {
            //Here you can show a message to the user if the dialog needs explanation.
            return showExplanation(context, deniedTitle, rationaleTextId);
        }
    }
    
    /**
     * Prompt to user begging for them to go to Settings.
     * @param settingsMessageId String to display in fallback dialog.
     */
    private static void showSettingsPrompt(Context context, int settingsMessageId) {
        // Cancelable with only a Settings button. Dismissing it changes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setMessage(settingsMessageId);
        builder.setPositiveButton(R.string.settings, (dialog, which) -> onOpenSettingsConfirmed(context, dialog, which));
        builder.create().show();
    }

    /**
     * User pressed ok button after showing a message for the basic phone permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onBasicPhoneConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestBasicPermissions(activity, fragment);
    }

    /**
     * User pressed ok button after showing a message for the contacts permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onContactsConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestContacts(activity, fragment);
    }

    /**
     * User pressed ok button after showing a message for the location permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onLocationConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestLocation(activity, fragment);
    }

    /**
     * User pressed ok button after showing a message for the overlay permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onOverlayConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestOverlayPermission(activity, fragment);
    }

    /**
     * User pressed ok button after showing a message for the storage permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onStorageConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestWriteExternal(activity, fragment);
    }

    /**
     * User pressed ok button after showing a message for the storage permission for mail.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onMailStorageConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestWriteExternalForMail(activity, fragment);
    }
    /**
     * Requests the Phone permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void requestBasicPermissions(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting READ_PHONE_STATE, RECORD_AUDIO permissions...");
        // Requesting through the fragment sends the result to the fragment's
        // onRequestPermissionsResult instead of the activity's. With both arguments null, nothing
        // is requested.
        if (fragment != null) {            // Called from inside the fragment
            fragment.requestPermissions(
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, REQUEST_BASIC_PHONE_PERMISSIONS);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO}, REQUEST_BASIC_PHONE_PERMISSIONS);
        }
    }

    /**
     * Requests the Camera permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void requestCamera(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting CAMERA permission...");
        if (fragment != null) {            // Called from inside the fragment
            fragment.requestPermissions(
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }
    
    /**
     * Requests the contacts permissions.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void requestContacts(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting CONTACTS permission...");
        if (fragment != null) {            // Called from inside the fragment
            // Uses the shared array so the request matches what isContactPermissionGranted checks.
            fragment.requestPermissions(contactPermissions, REQUEST_READ_CONTACTS);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity, contactPermissions, REQUEST_READ_CONTACTS);
        }
    }

    public static void requestLocation(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting LOCATION permission...");
        if (fragment != null) {            // Called from inside the fragment
            fragment.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }
    }


    public static void requestOverlayPermission(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting SYSTEM_ALERT_WINDOW permission...");
        if (fragment != null) {            // Called from inside the fragment
            fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + fragment.requireContext().getPackageName())), REQUEST_OVERLAY_PERMISSION);
        } else if (activity != null) {     // Called from the activity
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), REQUEST_OVERLAY_PERMISSION);
        }
    }

    /**
     * Requests the external storage permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void requestWriteExternal(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting WRITE_EXTERNAL permission...");
        if (fragment != null) {            // Called from inside the fragment
            fragment.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
        }
    }

    /**
     * Requests the external storage permission to be able to send mail.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    public static void requestWriteExternalForMail(Activity activity, Fragment fragment) {
        Log.i("PermissionsHandler", "Requesting WRITE_EXTERNAL permission for mail...");
        if (fragment != null) {            // Called from inside the fragment
            // Same permission as requestWriteExternal, but code 6 marks the result as belonging to
            // the mail flow.
            fragment.requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_FOR_MAIL);
        } else if (activity != null) {     // Called from the activity
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_FOR_MAIL);
        }
    }

    /**
     * User pressed ok button after showing a message for the camera permission.
     * @param fragment Fragment to request permission from, or null to request from the activity.
     */
    private static void onCameraConfirmed(Activity activity, Fragment fragment, DialogInterface dialog, int which) {
        requestCamera(activity, fragment);
    }

    /**
     * Shows a dialog to explain to the user why a permission is necessary.
     * It will not request the permission.
     * @param explanationText String to display in dialog.
     * @return Alert dialog to display.
     */
    public static AlertDialog.Builder showExplanation(Context context,
                                                      String deniedTitle, int explanationText)
    {
        // Returns a builder with no buttons, and callers add them.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable. When callers add only Yes, the dialog can be left only by confirming.
        builder.setCancelable(false);
        builder.setTitle(deniedTitle);
        builder.setMessage(explanationText);
        return builder;
    }

    public static void showExplanationForOverlayDenied(Context context, Activity activity) {

        String deniedTitle = context.getString(R.string.overlay_permission);
        AlertDialog.Builder builder = showExplanation(context, deniedTitle,
                R.string.overlay_permission_denied);
        builder.setPositiveButton(R.string.settings, (dialog, which) -> onOverlaySettingsConfirmed(context, activity, dialog, which));
        // Cancel just closes the dialog without opening Settings.
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClicked(dialog, which));
        builder.create().show();
    }

    public static void showRestartDialog(Context context, int splash_title, int splash_message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Has no buttons, so back or an outside touch is the only way to close it.
        builder.setCancelable(true);
        builder.setTitle(splash_title);
        builder.setMessage(splash_message);
        builder.create().show();
    }

    public static void startApplicationSettings(Context context){
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's name opens this app's own details page.
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(i);
    }

    /**
     * Opens permission settings.
     * @param dialog Dialog from which this method was called.
     * @param which Number describing which button was clicked on.
     */
    private static void onOpenSettingsConfirmed(Context context, DialogInterface dialog, int which) {
        startApplicationSettings(context);
    }

    private static void onOverlaySettingsConfirmed(Context context, Activity activity, DialogInterface dialog, int which) {
        Intent settingsAction = null;
        // Below M the intent stays null. checkPermissionsForOverlay returns before this dialog on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsAction = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
        }
        // The outcome arrives in the activity's onActivityResult with REQUEST_OVERLAY_PERMISSION.
        activity.startActivityForResult(settingsAction, REQUEST_OVERLAY_PERMISSION);
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Checks, whether the Rationale of the contacts permissions has to be shown.
     * @return Whether any permission has to be explained to the user.
     */
    private static boolean shouldShowContactsRationale(Activity activity){
        // Either permission needing a rationale is enough (OR).
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_CONTACTS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Checks, whether the Rationale of the location permission has to be shown.
     * @return Whether any permission has to be explained to the user.
     */
    private static boolean shouldShowLocationRationale(Activity activity){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Checks, whether the Rationale of the phone state permission has to be shown.
     * @return Whether any permission has to be explained to the user.
     */
    private static boolean shouldShowPhoneStateRationale(Activity activity){
        // Either permission needing a rationale is enough (OR), as in the contacts check.
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.RECORD_AUDIO) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Checks, whether the Rationale of the external storage permission has to be shown.
     * @return Whether any permission has to be explained to the user.
     */
    private static boolean shouldShowStorageRationale(Activity activity){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

}
