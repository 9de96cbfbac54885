package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.SecurePrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Sign-in to a UC server older than V10.4-0.15.0 (and V10.3-0.22.0): after the REST session the
 * app logs in over SOAP, which brings the OSMO data, and checks the client's two OSMO devices
 * through the SOAP user service; sign-out logs the SOAP session off.
 */
@RunWith(RobolectricTestRunner.class)
public class OldServerSignInTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        System.setProperty("ucserver.version", "V10.3-0.10.0");
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
        System.clearProperty("ucserver.version");
    }

    @Test
    public void signInOverSoapThenSignOut() {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());
        // The new user gives the phone's cell number too.
        ActionsKt.performClick(s.node("CellNumberToggle"));
        TextActionsKt.performTextInput(s.node("CellNumberInput"), "+15550200199");
        s.signIn("alice", "secret");
        // Android reports the Wi-Fi network to the network callback the service registered.
        s.handInWifi();

        // The REST session, then the SOAP login; its OSMO data reaches the CSTA agent, which
        // stores the OSMO number and registers SIP.
        s.await(() -> login.isFinishing() && RestService.isLoggedIn() && s.server.soapSession("alice@system")
                && OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertEquals("100", SecurePrefs.getDecryptedOsmoDn(s.app));

        // The SOAP user service corrected the client's two OSMO devices at the server: the OSMO
        // number and the cell number, one of each.
        s.await(() -> osmoDevices("6").equals("[\"100\"]") && osmoDevices("7").equals("[\"+15550200199\"]"));

        // Sign out: the service stops and logs the SOAP session off.
        s.tabs.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(() -> shadowOf(s.app).getNextStoppedService() != null);
        s.service.destroy();
        s.await(() -> !s.server.soapSession("alice@system"));
    }

    /** The addresses of alice's OSMO devices (type 7) of the sub type, as the server's REST side lists them. */
    private String osmoDevices(String subType) {
        try {
            HttpURLConnection login = (HttpURLConnection) new URL(s.server.baseUrl() + "/login").openConnection();
            login.setRequestMethod("POST");
            login.setDoOutput(true);
            login.getOutputStream().write("{\"userId\":\"alice@system\",\"password\":\"c2VjcmV0\"}".getBytes(StandardCharsets.UTF_8));
            String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
            HttpURLConnection get = (HttpURLConnection) new URL(s.server.baseUrl() + "/user/device").openConnection();
            get.setRequestProperty("Cookie", cookie);
            JsonArray addresses = new JsonArray();
            for (JsonElement e : JsonParser.parseString(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("typeNr").getAsInt() == 7 && d.has("subTypeNr") && d.get("subTypeNr").getAsString().equals(subType))
                    addresses.add(d.get("address"));
            }
            return addresses.toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
