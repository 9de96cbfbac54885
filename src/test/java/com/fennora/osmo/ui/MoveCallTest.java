package com.fennora.osmo.ui;

import android.view.View;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** Move (hand over) an active call from the call screen's menu to one of the user's devices, the desk phone. */
@RunWith(RobolectricTestRunner.class)
public class MoveCallTest {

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
    public void anActiveCallMovesToTheDeskPhone() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // The PBX reports the active call to be handed over: the call screen's menu offers Move.
        s.menu(call, R.string.ds_move);
        s.moveToDeskPhone(call);
    }
}
