/*
 * Helpers for the section tests: entering a section from a fresh MainActivity, clearing dialogs,
 * reading the current dialog's message and checking the intents the app sent. enter waits for the
 * menu, steps right to the section while closing dialogs of sections passed on the way, then
 * presses DOWN until the section is active. The checks read the host's list of outgoing intents
 * and compare downloaded files with the stub server's copies.
 */
package com.valsavel.streamgenie;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** For the section tests: a user opens MainActivity, moves the menu bar to a section and enters it. */
class Sections {

    static MainActivity enter(String title) throws Exception {
        MainActivity main = Host.launch(MainActivity.class);
        assertTrue(Host.waitFor(() -> main.mListMenu.contains(title) && main.mListMenu.contains("Settings")));
        // The pause lets start-up notices appear so they are closed before the first key.
        Host.pump(2000);
        closeDialogs();
        // Steps right from the current item until the index of the titled item; the order of the
        // menu decides how many presses that takes.
        for (int i = main.CURRENT_MENU_ID; i < main.mListMenu.indexOf(title); i++) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            // Waits up to 50 pauses of 100 ms for a passed section's dialog before closing
            // whatever is showing.
            for (int wait = 0; wait < 50 && Host.dialog() != null; wait++)
                Host.pump(100); // a section passed on the way may show its loading spinner
            closeDialogs();
        }
        // Up to three DOWN presses, stopping once the section is active; the assert then fails if
        // none took effect.
        for (int i = 0; i < 3 && !main.CURRENT_MENU_ID_ACTIVE; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            Host.pump(500);
        }
        assertTrue(main.CURRENT_MENU_ID_ACTIVE);
        closeDialogs();
        return main;
    }

    /** Notices and spinners of other sections, no part of the one entered. */
    static void closeDialogs() {
        for (Dialog dialog; (dialog = Host.dialog()) != null; )
            dialog.dismiss();
    }

    static void key(int keyCode) throws Exception {
        Host.key(keyCode, false);
    }

    static String message() {
        TextView message = Host.dialog() == null ? null : (TextView) Host.dialog().findViewById(android.R.id.message);
        // An empty string when no dialog or no message view is showing, so contains checks simply
        // stay false.
        return message == null ? "" : message.getText().toString();
    }

    static boolean waitForMessage(String part) throws Exception {
        return Host.waitFor(() -> message().contains(part));
    }

    static Intent lastOutgoing() {
        // The most recent intent the app sent, or null before any.
        return Host.outgoing.isEmpty() ? null : Host.outgoing.get(Host.outgoing.size() - 1);
    }

    static boolean launched(String packageName) {
        Intent intent = lastOutgoing();
        // A launch means a MAIN intent aimed at a component of that package.
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && packageName.equals(intent.getComponent().getPackageName());
    }

    /** The installer was handed this file, holding what the server serves at wwwPath. */
    static boolean installerGot(File file, String wwwPath) {
        Intent intent = lastOutgoing();
        // The intent must be a VIEW of the APK MIME type whose data path is this file, and the
        // file's bytes must match the served file.
        return intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
                && "application/vnd.android.package-archive".equals(intent.getType())
                && file.getPath().equals(intent.getData().getPath()) && sameAsServer(file, wwwPath);
    }

    static boolean sameAsServer(File file, String wwwPath) {
        try {
            return java.util.Arrays.equals(Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(StubServer.ROOT, "www/" + wwwPath).toPath()));
        } catch (java.io.IOException e) {
            // A missing or unreadable file counts as no match, so a waitFor around it keeps
            // polling until the download lands.
            return false;
        }
    }
}
