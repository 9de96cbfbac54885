/*
 * Helpers for device and network facts whose lookup depends on platform state. The network
 * interface name comes from the active link properties when present; otherwise it comes from a
 * scan of system interfaces that matches Wi-Fi or cellular naming patterns against the connection
 * type reported by Wifi. The camera count is read from CameraManager only when camera permission
 * is held, and the close-system-dialogs broadcast is limited by SDK level.
 */
package com.fennora.osmo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.LinkProperties;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.Wifi;
import com.torrovo.osmo.util.permission.PermissionManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class Compatibility {

    /**
     * Scans for an interface that is up, not loopback and has addresses, and examines only its
     * first IPv4 address. With Wi-Fi connected, a name starting with wlan wins; otherwise, with
     * cell data, a name containing rmnet or starting with ccmni wins. The first winner stops the
     * scan. The result is an empty string when nothing matches or neither connection is up.
     */
    private static String findActiveInterfaceName() throws SocketException {
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        String name = "";
        boolean defaultName = false;
        while (interfaces != null && interfaces.hasMoreElements() && !defaultName) {
            NetworkInterface networkInterface = interfaces.nextElement();
            List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
            if (networkInterface.isUp() && !networkInterface.isLoopback() && interfaceAddresses != null && interfaceAddresses.size() > 0) {
                Log.v("NetworkInterface: ", networkInterface.getDisplayName() + " - " + Arrays.toString(interfaceAddresses.toArray()));
                for (int i = 0; i < interfaceAddresses.size(); i++) {
                    InetAddress ip = interfaceAddresses.get(i).getAddress();
                    if (ip instanceof Inet4Address) {
                        String ipv4 = interfaceAddresses.get(i).getAddress().getHostAddress();
                        String n = networkInterface.getName();
                        if (Wifi.isWifiConnected()) {
                            if (n.toLowerCase().startsWith("wlan")) {
                                defaultName = true;
                                name = n;
                            }
                        } else if (Wifi.isCellDataConnected()) {
                            if (n.toLowerCase().contains("rmnet") || n.toLowerCase().startsWith("ccmni")) {
                                defaultName = true;
                                name = n;
                            }
                        }
                        Log.d("NetworkInterface: ", ("IPV4 Address: " + ipv4 + " (" + n+ ")"));
                        // Stopping after the first IPv4 address means later addresses of the same
                        // interface are never examined.
                        break;
                    }
                }
            }
        }

        return name;
    }

    @SuppressLint("MissingPermission")
    public static void closeSystemDialogs(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Prefers the interface name of the link from Wifi.getActiveLinkProperties; a null link or an
     * empty name falls back to findActiveInterfaceName. A SocketException during the scan leaves
     * the empty string, so in the shown paths the result is an empty string rather than null when
     * nothing is found.
     */
    @Nullable
    public static String getNetworkInterfaceName(Context context) {
        String interfaceName = "";
        LinkProperties link = Wifi.getActiveLinkProperties(context);

        if (link != null) {
            interfaceName = link.getInterfaceName();
            Log.d("NetworkInterface: ", "Active-Network: " + Arrays.toString(link.getLinkAddresses().toArray()) + " (" + interfaceName + ")");
            if (TextUtils.isEmpty(interfaceName)) interfaceName = "";
        }

        if (TextUtils.isEmpty(interfaceName)) {
            try {
                interfaceName = findActiveInterfaceName();
            } catch (SocketException ignored) {
            }
        }
        return interfaceName;
    }

    /**
     * Returns 0 without camera permission, without a CameraManager, or when listing camera ids
     * throws; otherwise it returns the number of camera ids, and the log notes a missing
     * permission.
     */
    public static int getNumberOfCameras(Context ctx) {
        int cameraNumber = 0;
        String permission = "";
        if (PermissionManager.hasCameraPermissions(ctx)) {
            CameraManager manager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            if (manager != null) {
                try {
                    cameraNumber = manager.getCameraIdList().length;
                }  catch (CameraAccessException e) {
                    Log.e("Compatibility", "Cannot access camera", e);
                }
            }
        } else {
            permission = " No Camera permission.";
        }
        Log.i("Compatibility", "getNumberOfCameras: Device has " + cameraNumber + " cameras." + permission);
        return cameraNumber;
    }
}
