/*
 * Drives the app inside Robolectric as an interactive session. main runs the Session test through
 * JUnit and exits with 0 only when it passes. Session.run launches the package's launcher
 * activity, then reads one command per line from standard input, carries it out in command, pumps
 * the looper, and calls report to print only what changed since the last report. show prints the
 * visible view tree of the current screen and its dialogs and saves PNG pictures under
 * target/screens. The counters in Session record how much has already been printed, so nothing is
 * reported twice.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The start: runs the app in Robolectric from its manifest's launcher activity and takes commands from
 * standard input (see README). Host part only: it presses keys, clicks, types and shows, as a user would.
 */
public class AppLauncher {

    public static void main(String[] args) {
        // Running Session as a JUnit test lets RobolectricTestRunner set up the Android
        // environment before run starts; each failure's stack trace is printed.
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit status is 0 only if the session test passed, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Maps upper-case command words to key codes; command upper-cases the verb, so "left" works
     * too.
     */
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("LEFT", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("RIGHT", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("UP", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("DOWN", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("ENTER", KeyEvent.KEYCODE_ENTER);
        KEYS.put("BACK", KeyEvent.KEYCODE_BACK);
        KEYS.put("MENU", KeyEvent.KEYCODE_MENU);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        /**
         * shots numbers the pictures; toasts, dialogs and printedIntents hold how many of each
         * were already reported.
         */
        private int shots, toasts, printedIntents, dialogs;
        /**
         * The last activity reported, compared by identity to spot a screen change.
         */
        private Activity shown;

        @Test
        public void run() throws Exception {
            Host.start();
            Intent start = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
            System.out.println("starting " + start.getComponent().getShortClassName());
            Host.launch(start);
            // Lets the app run for 1000 ms, the same default WAIT uses, before the first report.
            Host.pump(1000);
            report();
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // The prompt is printed only on an interactive console, so output from a piped script
            // holds just the echoed commands and reports.
            boolean tty = System.console() != null;
            String line;
            while (true) {
                if (tty)
                    System.out.print("> ");
                if ((line = in.readLine()) == null)
                    break;
                line = line.trim();
                // Blank lines and lines starting with # are skipped, so scripts can carry
                // comments.
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                System.out.println("> " + line);
                try {
                    // Splitting into at most three words keeps spaces in typed text: "type email a
                    // b c" gives "type", "email" and "a b c".
                    if (!command(line.split("\\s+", 3)))
                        break;
                } catch (Exception e) {
                    // A failing command prints its error and the session goes on; report still
                    // runs afterwards.
                    System.out.println("  error: " + e);
                }
                report();
            }
        }

        /**
         * Returns false only for QUIT; run then stops, just as at the end of input.
         */
        private boolean command(String[] word) throws Exception {
            String verb = word[0].toUpperCase();
            if (KEYS.containsKey(verb)) {
                // A second word "long" asks for a long press, as in "down long".
                Host.key(KEYS.get(verb), word.length > 1 && word[1].equalsIgnoreCase("long"));
            } else if (verb.equals("CLICK") || verb.equals("LONGCLICK")) {
                View view = view(word[1]);
                if (word.length > 2 && view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int position = Integer.parseInt(word[2]);
                    // Children are indexed from the first visible item, so position 7 with first
                    // visible position 5 is child 2.
                    View child = list.getChildAt(position - list.getFirstVisiblePosition());
                    if (verb.equals("CLICK"))
                        list.performItemClick(child, position, list.getItemIdAtPosition(position));
                    else
                        list.getOnItemLongClickListener().onItemLongClick(list, child, position, list.getItemIdAtPosition(position));
                } else if (verb.equals("CLICK")) {
                    view.performClick();
                } else {
                    view.performLongClick();
                }
            } else if (verb.equals("TYPE")) {
                ((TextView) view(word[1])).setText(word.length > 2 ? word[2] : "");
            } else if (verb.equals("BUTTON")) {
                // Any word other than positive or negative selects the neutral button.
                int which = word[1].equalsIgnoreCase("positive") ? AlertDialog.BUTTON_POSITIVE
                        : word[1].equalsIgnoreCase("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                Host.button(which);
            } else if (verb.equals("WAIT")) {
                Host.pump(word.length > 1 ? Long.parseLong(word[1]) : 1000);
                // WAIT returns before the common 300 ms pump below, so it waits just the given
                // time, 1000 ms by default.
                return true;
            } else if (verb.equals("SHOW")) {
                show();
            } else if (verb.equals("OPEN")) {
                // A name without a dot is taken as relative to the app's package, so
                // "PlayerActivity" becomes "<package>.PlayerActivity".
                String name = word[1].contains(".") ? word[1] : Host.app().getPackageName() + "." + word[1];
                Host.launch(new Intent().setComponent(new ComponentName(Host.app(), name)));
            } else if (verb.equals("INSTALL")) {
                Host.install(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1);
            } else if (verb.equals("QUIT")) {
                return false;
            } else {
                System.out.println("  commands: LEFT RIGHT UP DOWN ENTER BACK MENU [long], click|longclick <id> [position],"
                        + " type <id> <text>, button positive|negative|neutral, wait [ms], show, open <Activity>,"
                        + " install <package> [versionCode], quit");
            }
            // Every command except WAIT and QUIT gets 300 ms for its effects to settle before the
            // report.
            Host.pump(300);
            return true;
        }

        private View view(String idName) {
            View view = Host.find(idName);
            // An unknown id throws, and run prints it as an error line.
            if (view == null)
                throw new IllegalArgumentException("no view " + idName + " on this screen");
            return view;
        }

        /** Prints what changed: the screen, dialogs, toasts and intents that left the app. */
        private void report() {
            // A null current activity is reported once as the app having closed.
            if (Host.current() != shown) {
                shown = Host.current();
                System.out.println("  screen: " + (shown == null ? "(the app has closed)" : shown.getClass().getSimpleName()));
            }
            // Only the latest toast text is printed, so if two toasts appear in one step only the
            // second one shows.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Likewise, when dialogs appear, only the one Host.dialog returns has its texts
            // printed.
            if (ShadowDialog.getShownDialogs().size() > dialogs) {
                dialogs = ShadowDialog.getShownDialogs().size();
                Dialog dialog = Host.dialog();
                if (dialog != null)
                    System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            }
            // Prints each new outgoing intent once, in order, advancing printedIntents past it.
            while (printedIntents < Host.outgoing.size()) {
                Intent intent = Host.outgoing.get(printedIntents++);
                System.out.println("  leaves the app: " + intent.getAction()
                        + (intent.getData() != null ? " " + intent.getData() : "")
                        + (intent.getType() != null ? " type " + intent.getType() : "")
                        + (intent.getComponent() != null ? " to " + intent.getComponent().flattenToShortString() : ""));
            }
        }

        /**
         * Collects the texts of visible TextViews depth first, each in brackets; a hidden view
         * hides its whole subtree.
         */
        private String texts(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return "";
            if (view instanceof TextView)
                return ((TextView) view).getText().length() > 0 ? "[" + ((TextView) view).getText() + "] " : "";
            String texts = "";
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    texts += texts(((ViewGroup) view).getChildAt(i));
            return texts;
        }

        /** Prints the view tree of the screen and its dialogs, and writes each as a PNG under target/screens. */
        private void show() throws Exception {
            // Nothing is shown after the app has closed.
            if (Host.current() == null)
                return;
            print(Host.current().getWindow().getDecorView(), "  ");
            // Each show bumps the counter once, and the dialog pictures share its number, as in
            // screen-3 and screen-3-dialog-1.
            shots++;
            png(Host.current().getWindow().getDecorView(), "screen-" + shots);
            int n = 0;
            for (Dialog dialog : Host.dialogs()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
                png(dialog.getWindow().getDecorView(), "screen-" + shots + "-dialog-" + (++n));
            }
        }

        private void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            String id = "";
            // Views without a positive id, or whose id has no resource entry name, print without
            // one.
            if (view.getId() > 0) {
                try {
                    id = " #" + view.getResources().getResourceEntryName(view.getId());
                } catch (Exception e) {
                    id = "";
                }
            }
            String line = indent + view.getClass().getSimpleName() + id;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                line += " \"" + ((TextView) view).getText() + "\"";
            if (view instanceof WebView)
                line += " " + ((WebView) view).getUrl();
            if (view instanceof Checkable)
                line += ((Checkable) view).isChecked() ? " [x]" : " [ ]";
            if (view.isFocused())
                line += " (focused)";
            boolean leaf = !(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0;
            // A group with no id and no text is not printed. Its children are kept at its own
            // level by removing two spaces here before two are added below: under indent "    ",
            // such a group's children print at "    ".
            if (!id.isEmpty() || line.contains("\"") || leaf)
                System.out.println(line);
            else
                indent = indent.substring(2);
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }

        private void png(View root, String name) throws Exception {
            // A view that was never laid out has zero size, and Bitmap.createBitmap rejects a zero
            // width or height, so such a view gets no picture.
            if (root.getWidth() == 0 || root.getHeight() == 0)
                return;
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + file.getPath());
        }
    }
}
