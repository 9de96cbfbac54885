/*
 * Drives the QR setup path from the login's server screen to the login form. The scanner helper
 * sets up a back camera and denies the camera permission, so the QR icon takes the permission
 * path, and it grants the permission before opening the scanner. The scan helper then finds the
 * analyzer the scanner bound to CameraX and feeds it a made-up ML Kit barcode. A well-formed
 * config code must store the server and password and prefill the user. A code of another scheme
 * must show the error dialog and store no server.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Size;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.AssertionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;

import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.util.QrCodeAnalyzer;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;

/** Setting up the server by QR code: the server screen's QR icon, the camera permission, the scanner, the login with the code's server. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void codeSetsTheServerAndUser() throws Exception {
        // The QR icon is on the server screen the login opens with, so the scanner is reached from
        // there.
        ComposeLoginActivity login = s.startToLogin();
        FragmentHostActivity scanner = scanner(login);

        String server = s.server.baseUrl();
        // Uri.encode escapes the server URL's ':' and '/' so the whole URL stays one query value.
        scan(scanner, "oscmob://config?username=alice&server_url=" + Uri.encode(server) + "&pw=secret");

        // The scanner closes; the server screen shows the stored server, and Connect opens the login with the code's user.
        assertTrue(scanner.isFinishing());
        assertEquals(server, SecurePrefs.getDecryptedServer(s.app));
        s.await(() -> true);
        // With includeEditableText true, the node's texts are its label and its editable content,
        // in that order.
        AssertionsKt.assertTextEquals(s.node("ServerAddressInput"), new String[] {"Server", server}, true);
        ActionsKt.performClick(s.node("SubmitButton"));
        s.await(() -> s.shown("EmailInput"));
        AssertionsKt.assertTextContains(s.node("EmailInput"), "alice", true, false);
        // The password comes only from the code, since nothing was typed, so this shows the scan
        // stored it.
        assertEquals("secret", SecurePrefs.getDecryptedPassword(s.app));
    }

    @Test
    public void codeOfAnotherFormatGivesTheErrorAndStoresNothing() throws Exception {
        FragmentHostActivity scanner = scanner(s.startToLogin());

        // The scheme and host differ from the config format, so the code must be rejected even
        // though it carries a server_url.
        scan(scanner, "https://example.test/?server_url=http%3A%2F%2F127.0.0.1");

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(s.app.getString(R.string.error_qr), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("", SecurePrefs.getDecryptedServer(s.app));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the error dialog also closes the scanner.
        s.await(scanner::isFinishing);
    }

    /** The device has a back camera and the camera permission is asked for: the QR icon opens the scanner once the user grants it. */
    private FragmentHostActivity scanner(ComposeLoginActivity login) throws Exception {
        // One back camera, with a limited hardware level and the backward-compatible capability,
        // is described so that CameraX can bind a camera for the scanner.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = Shadow.extract(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, new int[] {CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        characteristics.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        characteristics.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Every size is offered in each of the three formats, so any of them can be chosen for the
        // analysis stream.
        for (Size size : new Size[] {new Size(1920, 1080), new Size(640, 480), new Size(320, 240)}) {
            // 0x21 is the still-picture (JPEG) stream format.
            sizes.addOutputSize(ImageFormat.YUV_420_888, size).addOutputSize(ImageFormat.PRIVATE, size).addOutputSize(0x21, size);
        }
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        ((ShadowCameraManager) Shadow.extract(s.app.getSystemService(CameraManager.class))).addCamera("0", back);
        // The permission starts denied, so the QR icon has to ask for it.
        shadowOf(s.app).denyPermissions(Manifest.permission.CAMERA);

        // The camera isn't granted yet: the QR icon asks for it.
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(compose, "QR", false, false, false));
        s.await(() -> shadowOf(login).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Exactly one permission, the camera, is asked for.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(request.requestedPermissions));
        // Android asks the user, who grants the camera.
        shadowOf(s.app).grantPermissions(Manifest.permission.CAMERA);
        // The result is delivered by hand, the way Android would after the user answers, and the
        // grant above makes later permission checks pass as well.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        s.await(() -> true);

        // The scanner activity is built from the intent the login started, because Robolectric
        // records that intent without launching it.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        s.await(() -> host.findViewById(R.id.texture_view) != null && host.findViewById(R.id.qr_close) != null);
        return host;
    }

    /**
     * The camera sees a code and ML Kit decodes it: the analyzer the scanner bound to the camera gets
     * the barcode ML Kit reports, the code's text as its raw value.
     */
    private void scan(FragmentHostActivity host, String text) throws Exception {
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag("barcode_scanner_fragment");
        ProcessCameraProvider cameras = ProcessCameraProvider.getInstance(s.app).get();
        ImageAnalysis[] analysis = new ImageAnalysis[1];
        // Binding again with the same lifecycle owner and selector gives back the LifecycleCamera
        // the scanner bound, and with it its use cases. This is retried until the scanner has
        // bound an ImageAnalysis.
        s.await(() -> {
            LifecycleCamera camera = (LifecycleCamera) cameras.bindToLifecycle(fragment.getViewLifecycleOwner(), CameraSelector.DEFAULT_BACK_CAMERA);
            camera.getUseCases().stream().filter(ImageAnalysis.class::isInstance).forEach(u -> analysis[0] = (ImageAnalysis) u);
            return analysis[0] != null;
        });
        // The analyzer and its detection callback sit in private fields, so they are read by
        // reflection. The callback's field is looked up on QrCodeAnalyzer, so the analyzer found
        // must be one.
        Field subscribed = ImageAnalysis.class.getDeclaredField("mSubscribedAnalyzer");
        subscribed.setAccessible(true);
        Field callback = QrCodeAnalyzer.class.getDeclaredField("onQrCodesDetected");
        callback.setAccessible(true);
        @SuppressWarnings("unchecked")
        Function1<List<Barcode>, ?> detected = (Function1<List<Barcode>, ?>) callback.get(subscribed.get(analysis[0]));

        // A dynamic proxy stands in for ML Kit's barcode source: it is a QR code of text type
        // whose raw and display values are the given text, with UTF-8 raw bytes. Every other
        // getter returns null.
        BarcodeSource code = (BarcodeSource) Proxy.newProxyInstance(BarcodeSource.class.getClassLoader(), new Class<?>[] {BarcodeSource.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getFormat" -> Barcode.FORMAT_QR_CODE;
                    case "getValueType" -> Barcode.TYPE_TEXT;
                    case "getRawValue", "getDisplayValue" -> text;
                    case "getRawBytes" -> text.getBytes(StandardCharsets.UTF_8);
                    default -> null;
                });
        // One barcode in the list, as after a single detection. The await afterwards lets the work
        // it starts run before the caller checks anything.
        detected.invoke(List.of(new Barcode(code)));
        s.await(() -> true);
    }
}
