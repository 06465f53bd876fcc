/*
 * Walks the start-up path through the host: the launcher intent leads to the gate and its email
 * dialog, then to the payment page. Other tests cover a version check that downloads an update and
 * hands it to the installer, and the Thanks and cancel screens. State is prepared through the
 * package manager shadow, shared preferences and the stub server's devices.txt, which is emptied
 * again afterwards.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** The start gate, the update, the access page and the Thanks screen (J1, J2). */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void introLeadsThroughTheGateToTheAccessPageWhichKeepsPollingUnpaid() throws Exception {
        // Starting from the launcher intent, the app must reach the gate with a dialog showing,
        // leave a non-empty VIDEO_PREF entry, and copy the ANDROID_ID that Host.start planted into
        // Utils.DeviceID.
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        assertTrue(Host.waitFor(() -> Host.current() instanceof PreScreenActivity && Host.dialog() != null));
        assertFalse(Host.app().getSharedPreferences(VideoActivity.VIDEO_PREF, 0).getString(VideoActivity.VIDEO_PREF, "").isEmpty());
        assertEquals(Host.DEVICE_ID, com.valsavel.streamgenie.utils.Utils.DeviceID);

        ((EditText) Host.find("email")).setText("not-an-address");
        // An invalid address only raises a toast and keeps the dialog open, so the email field can
        // still be found and filled again.
        Host.button(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter your valid email", ShadowToast.getTextOfLatestToast());
        ((EditText) Host.find("email")).setText("viewer@example.com");
        Host.button(AlertDialog.BUTTON_POSITIVE);

        assertTrue(Host.waitFor(() -> Host.current() instanceof PaymentPaypalActivity));
        // The accepted address is stored under "Email" in MyPrefsFile13.
        assertEquals("viewer@example.com", Host.app().getSharedPreferences("MyPrefsFile13", 0).getString("Email", ""));
        // After 2.5 s of running the app still stays on the payment page, because the device is
        // not marked as paid.
        Host.pump(2500);
        assertTrue(Host.current() instanceof PaymentPaypalActivity);
        ((PaymentPaypalActivity) Host.current()).isContinueCheck = false;
    }

    @Test
    public void aNewerVersionOnTheServerIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Setting the installed versionCode to 0 makes the server's version newer, so the gate
        // downloads it to Download/updater.apk and hands it out with the package archive MIME
        // type.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionCode = 0;
        Host.launch(PreScreenActivity.class);
        assertTrue(Host.waitFor(() -> Host.outgoing.size() == 1));
        Intent install = Host.outgoing.get(0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("/Download/updater.apk"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/www/updates.example/genie/updater/streamgenie.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void thanksScreenContinuesToTheMainScreenOrCancelsThePlan() throws Exception {
        // Continue on the Thanks screen opens MainActivity.
        Host.launch(ThanksScreenActivity.class).findViewById(R.id.continuebutton).performClick();
        Host.pump(300);
        assertTrue(Host.current() instanceof MainActivity);

        File devices = new File(StubServer.DATA, "devices.txt");
        // A devices.txt line with this device id and "access", together with a stored email, makes
        // the gate lead to the Thanks screen.
        Files.writeString(devices.toPath(), Host.DEVICE_ID + ";access\n");
        try {
            Host.app().getSharedPreferences("MyPrefsFile13", 0).edit().putString("Email", "viewer@example.com").commit();
            Host.launch(PreScreenActivity.class);
            assertTrue(Host.waitFor(() -> Host.current() instanceof ThanksScreenActivity));
            // The first round cancels the plan and empties devices.txt; the second round finds no
            // plan and gets the other answer. Each round goes cancel, confirm, read the message,
            // then OK back to Thanks.
            for (String answer : new String[]{"Your plan is cancelled.", "You don't have a plan to cancel."}) {
                Host.current().findViewById(R.id.cancelplanbutton).performClick();
                Host.pump(300);
                assertTrue(Host.current() instanceof CancelScreenActivity);
                Host.button(AlertDialog.BUTTON_POSITIVE);
                assertTrue(Host.waitFor(() -> Host.find("message") != null
                        && ((TextView) Host.find("message")).getText().toString().equals(answer)));
                assertEquals("", Files.readString(devices.toPath()));
                Host.button(AlertDialog.BUTTON_POSITIVE);
                assertTrue(Host.current() instanceof ThanksScreenActivity);
            }
        } finally {
            Files.writeString(devices.toPath(), "");
        }
    }
}
