/*
 * Lays the dialog out in code as two text fields in a vertical layout, fills them from whichever
 * device onCreate found, and enables the OK and Delete buttons only as that device allows. A
 * button click runs save or delete, which set the result, and then the dialog dismisses itself,
 * which ends the activity. onSaveInstanceState keeps the typed text so a recreated activity shows
 * it again. onDestroy detaches the dismiss listener before closing the dialog, so tearing the
 * activity down does not call finish again.
 */
package com.telderen.osmc.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.activities.EditDevicesActivity;
import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.jalnoren.osmc.webservice.user.Device;
import com.torrovo.osmo.R;

import java.util.List;

/**
 * Activity showing one device in a dialog. Its name and number can be changed and saved when the
 * device is editable, and the device can be deleted when it is deletable.
 * The device is the REST device whose id is the extra "id"; without that extra it is the SOAP
 * device EditDevicesActivity.getDevice(). With the extra "newDevice" the fields start empty and
 * a device is created: over SOAP while a SOAP user is logged in, else over REST.
 * After a change the result code is EditDevicesActivity.EDIT or DELETE.
 */
public class EditDeviceDialog extends AppActivity {
    private static final String TAG = "EditDeviceDialog";

    private net.norrilio.webclient.protobuf.user.Device restDevice;
    private Device soapDevice;
    private EditText nameEdit;
    private EditText addressEdit;
    private AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean newDevice = intent.getBooleanExtra("newDevice", false);
        String id = intent.getStringExtra("id");

        // The "id" extra wins over "newDevice". If the id matches no REST device, no SOAP device
        // is looked up. With "newDevice" also set, the screen then falls through to an empty
        // new-device form; without it, the screen logs an error and closes.
        if (id != null) {
            restDevice = findRestDevice(id);
        } else if (!newDevice) {
            soapDevice = EditDevicesActivity.getDevice();
        }

        String name = "";
        String address = "";
        // A new device starts editable and never deletable; the device branches below overwrite
        // both flags.
        boolean editable = newDevice;
        boolean deletable = false;
        if (restDevice != null) {
            name = restDevice.getName();
            address = restDevice.getAddress();
            // The flags are nullable Booleans: a null read-only flag counts as editable, and a
            // null deletable flag counts as not deletable.
            editable = !Boolean.TRUE.equals(restDevice.getReadOnly());
            deletable = Boolean.TRUE.equals(restDevice.getDeletable());
        } else if (soapDevice != null) {
            name = soapDevice.getName();
            address = soapDevice.getAddress();
            editable = soapDevice.isEditable();
            deletable = soapDevice.isDeletable();
        } else if (!newDevice) {
            Log.e(TAG, "No device to edit, id " + id);
            finish();
            return;
        }

        // Text typed before a recreation replaces the device's values. A missing key keeps the
        // value taken from the device.
        if (savedInstanceState != null) {
            name = savedInstanceState.getString("name", name);
            address = savedInstanceState.getString("address", address);
        }

        nameEdit = new EditText(this);
        nameEdit.setHint("Name");
        nameEdit.setText(name);
        nameEdit.setEnabled(editable);
        addressEdit = new EditText(this);
        addressEdit.setHint("Number");
        addressEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        addressEdit.setText(address);
        addressEdit.setEnabled(editable);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, for example 32 px at density 2.0; the bottom gets no padding
        // because the dialog's buttons follow.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        content.addView(nameEdit);
        content.addView(addressEdit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.Devices)
                .setView(content)
                .setNegativeButton(R.string.Cancel, null);
        if (editable) {
            // Without an OK button, save cannot run for a read-only device; Cancel only closes the
            // dialog.
            builder.setPositiveButton(R.string.OK, (dialog, which) -> save());
        }
        if (deletable) {
            builder.setNeutralButton(R.string.Delete, (dialog, which) -> delete());
        }
        dialog = builder.create();
        // The activity only carries the dialog, so it ends with it.
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (nameEdit != null) {
            outState.putString("name", nameEdit.getText().toString());
            outState.putString("address", addressEdit.getText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared first, so this dismiss does not call finish on an activity that
        // is already being destroyed.
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    private static net.norrilio.webclient.protobuf.user.Device findRestDevice(String id) {
        List<net.norrilio.webclient.protobuf.user.Device> devices = RestUser.getInstance().getDevices();
        if (devices != null) {
            for (net.norrilio.webclient.protobuf.user.Device device : devices) {
                // Compared this way round, a listed device with a null id simply does not match.
                if (id.equals(device.getId())) {
                    return device;
                }
            }
        }
        return null;
    }

    private void save() {
        // Both values are stored trimmed, so surrounding spaces typed by the user never reach the
        // server.
        String name = nameEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        if (restDevice != null) {
            restDevice.setName(name);
            restDevice.setAddress(address);
            RestUser.getInstance().updateDevice(restDevice);
        } else if (soapDevice != null) {
            soapDevice.setName(name);
            soapDevice.setAddress(address);
            LocalUser.getLoggedInUser().updateDevice(soapDevice);
        } else if (LocalUser.getLoggedInUser() != null) {
            Device device = new Device();
            device.setName(name);
            device.setAddress(address);
            LocalUser.getLoggedInUser().addDevice(device);
        } else {
            // Only the type, name and address are set here; the REST device gets no id.
            net.norrilio.webclient.protobuf.user.Device device = new net.norrilio.webclient.protobuf.user.Device();
            device.setType("PHONE");
            device.setName(name);
            device.setAddress(address);
            RestUser.getInstance().createDevice(device);
        }
        // The result is set before the button's automatic dismiss ends the activity, so the caller
        // receives it.
        setResult(EditDevicesActivity.EDIT);
    }

    private void delete() {
        if (restDevice != null) {
            RestUser.getInstance().deleteDevice(restDevice.getId());
        } else if (soapDevice != null) {
            LocalUser.getLoggedInUser().removeDevice(soapDevice);
        }
        // Delete is offered only when a REST or SOAP device was found, so one of the branches
        // above has always run.
        setResult(EditDevicesActivity.DELETE);
    }
}
