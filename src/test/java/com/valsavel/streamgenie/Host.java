package com.valsavel.streamgenie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The device's part, for tests and the launcher: the stub server, the device's id, keys from a remote,
 * the activities and services the app starts, the videos it plays, and what leaves the app. No logic of
 * the app lives here.
 */
public class Host {

    public static final String DEVICE_ID = "5f3a9c0e1d2b4a67";

    /** Activities the app started, the top one last. */
    public static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents that left the app (installer, other apps, system settings), in order. */
    public static final List<Intent> outgoing = new ArrayList<>();

    public static void start() throws Exception {
        StubServer.ensureStarted();
        stack.clear();
        outgoing.clear();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // bindService to a service of the app creates it and hands over its onBind binder, as the system does
        System.setProperty("robolectric.bindRealServices", "true");
        // a new process starts with the ids unknown until the start gate sets them; Robolectric keeps statics
        com.valsavel.streamgenie.utils.Utils.DeviceID = "";
        com.valsavel.streamgenie.utils.Utils.MacAddress = "";
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity of the app, as the system would for this intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        if (!stack.isEmpty())
            top().pause().stop();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    public static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(app(), type));
    }

    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets the app run for about ms of real time, keeping its clock with real time. */
    public static void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            follow();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs the app until the condition holds, for up to 15 s. */
    public static boolean waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            pump(20);
        }
        return true;
    }

    /** Starts what the app asked for: its own activities and services; other intents leave the app. */
    @SuppressWarnings("unchecked")
    public static void follow() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (isOurs(intent))
                launch(intent);
            else
                outgoing.add(intent);
        }
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (isOurs(intent))
                Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
                        .create().startCommand(0, 1);
        }
        while (!stack.isEmpty() && top().get().isFinishing()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            if (!stack.isEmpty())
                top().restart().resume();
        }
        if (current() != null)
            playToTheEnd(current().getWindow().getDecorView());
    }

    /** The device plays a started video to its end (the stand-in videos last a moment). */
    private static void playToTheEnd(View view) {
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                playToTheEnd(((ViewGroup) view).getChildAt(i));
        if (view instanceof VideoView && shadowOf((VideoView) view).getCurrentVideoState() == ShadowVideoView.START
                && shadowOf((VideoView) view).getOnCompletionListener() != null) {
            ((VideoView) view).stopPlayback();
            shadowOf((VideoView) view).getOnCompletionListener().onCompletion(null);
        }
    }

    private static boolean isOurs(Intent intent) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName());
    }

    /** A key from the remote, pressed on the top window (a showing dialog, else the activity). */
    public static void key(int keyCode, boolean longPress) throws Exception {
        long down = android.os.SystemClock.uptimeMillis();
        long up = down + (longPress ? 1000 : 50);
        Dialog dialog = dialog();
        KeyEvent[] events = {new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0),
                new KeyEvent(down, up, KeyEvent.ACTION_UP, keyCode, 0)};
        for (KeyEvent event : events) {
            if (dialog != null)
                dialog.dispatchKeyEvent(event);
            else
                current().dispatchKeyEvent(event);
        }
        pump(100);
    }

    /** The dialogs showing over the current activity, the top one last. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity))
                context = ((ContextWrapper) context).getBaseContext();
            if (dialog.isShowing() && context == current())
                showing.add(dialog);
        }
        return showing;
    }

    /** The dialog on top of the current activity, or null. */
    public static Dialog dialog() {
        List<Dialog> showing = dialogs();
        return showing.isEmpty() ? null : showing.get(showing.size() - 1);
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on top, and lets the app answer. */
    public static void button(int which) throws Exception {
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog)
            ((AlertDialog) dialog).getButton(which).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        pump(100);
    }

    /** The view with this id name in the top window that holds one. */
    public static View find(String idName) {
        for (String pkg : new String[]{app().getPackageName(), "android"}) {
            int id = app().getResources().getIdentifier(idName, "id", pkg);
            List<Dialog> showing = dialogs();
            for (int i = showing.size() - 1; i >= 0 && id != 0; i--) {
                View view = showing.get(i).findViewById(id);
                if (view != null)
                    return view;
            }
            View view = current() == null || id == 0 ? null : current().findViewById(id);
            if (view != null)
                return view;
        }
        return null;
    }

    /** Marks a package as installed on the device, with a launcher activity. */
    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(main, resolve);
    }
}
