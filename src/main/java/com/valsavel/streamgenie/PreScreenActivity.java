/*
 * At start-up, stores the device's Android id and Wi-Fi MAC address in static fields of Utils,
 * then runs CheckVersion in the background. CheckVersion compares the installed versionCode with a
 * number fetched from the server. When the server's number is higher, it downloads the APK from a
 * second fetched address into Download/updater.apk, hands it to the package installer and ends
 * this activity. In every other case, including any failure, it calls askEmail. askEmail either
 * goes straight to the payment activity or first holds a modal dialog until a valid address is
 * stored under "Email" in the MyPrefsFile13 preferences.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsavel.streamgenie.fragments.payment.FreeRequestFragment;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;
import com.valsavel.streamgenie.utils.kodi.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The start gate: learns the device's ids, installs a newer version when the server has one,
 * asks once for the e-mail address, then opens the access page.
 */
public class PreScreenActivity extends Activity {

    /**
     * IPTV_PaymentFragment opens the same preferences name as a literal, so the two must change
     * together.
     */
    public static final String PREFS_NAME = "MyPrefsFile13";

    /**
     * A fixed path in shared external storage; each downloaded update overwrites the previous one.
     */
    private File updateFile = new File(Environment.getExternalStorageDirectory().toString() + "/Download/updater.apk");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a spinner shows while the version check runs; what follows appears as dialogs or as
        // the next activity.
        setContentView(new ProgressBar(this));

        Utils.DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String mac = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        // getMacAddress can return null; storing "" means this assignment never leaves
        // Utils.MacAddress null.
        Utils.MacAddress = mac == null ? "" : mac;

        new CheckVersion().execute();
    }

    private void askEmail() {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Skips the dialog when verification is switched off in Constants or when an address was
        // already saved, so the question appears only until a valid address is stored.
        if (!Constants.IS_REQUIRED_EMAIL_VERIFY || !settings.getString("Email", "").isEmpty()) {
            openAccessPage();
            return;
        }
        final EditText edtEmail = new EditText(this);
        // The id lets the field be found by name, for example by the test launcher's TYPE command.
        edtEmail.setId(R.id.email);
        edtEmail.setHint("E-mail address");
        // The positive button gets a null listener here and is given its own click listener after
        // show(). AlertDialog's built-in handling would close the dialog on any click; the
        // replacement keeps it open while the address is invalid. getButton returns the button
        // only once the dialog has been shown.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("Please enter your e-mail address")
                .setView(edtEmail)
                .setCancelable(false)
                .setPositiveButton("OK", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edtEmail.getText().toString().trim();
                if (FreeRequestFragment.isValidEmailAddress(email)) {
                    settings.edit().putString("Email", email).apply();
                    dialog.dismiss();
                    openAccessPage();
                } else {
                    Toast.makeText(PreScreenActivity.this, "Please enter your valid email", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void openAccessPage() {
        startActivity(new Intent(this, PaymentPaypalActivity.class));
        // Finishing takes this spinner screen out of the back stack, so going back from the
        // payment screen does not return to it.
        finish();
    }

    /**
     * doInBackground returns "update" only after a download completes; "" means go on to the
     * e-mail step.
     */
    private class CheckVersion extends AsyncTask<String, String, String> {
        /**
         * Shown only from onProgressUpdate, that is, only when a download actually starts.
         */
        ProgressDialog pg = new ProgressDialog(PreScreenActivity.this);

        @Override
        protected String doInBackground(String... params) {
            String location = "";
            try {
                int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                // Any exception here, such as a failed package lookup, a failed network read or a
                // non-numeric reply to parseInt, returns "" and the app goes on without updating.
                // For example, with installed versionCode 11, a server reply of "12" fetches the
                // download location and "11" leaves it empty.
                if (Integer.parseInt(Util.GetValueFromURL(Constants.VERSION_CODE)) > version)
                    location = Util.GetValueFromURL(Constants.VERSION_LOCATION);
            } catch (Exception e) {
                return "";
            }
            if (location.isEmpty())
                return "";
            // publishProgress runs onProgressUpdate on the UI thread, so the progress dialog
            // appears only when there is something to download.
            publishProgress("Downloading the update...");
            try {
                // Creates the Download folder if it does not exist yet.
                updateFile.getParentFile().mkdirs();
                InputStream is = new URL(location).openStream();
                OutputStream os = new FileOutputStream(updateFile);
                byte[] data = new byte[4096];
                int count;
                // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                while ((count = is.read(data)) != -1)
                    os.write(data, 0, count);
                os.close();
                is.close();
                return "update";
            } catch (Exception e) {
                // A failed download also falls back to the e-mail step instead of offering an
                // install.
                return "";
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            pg.setMessage(values[0]);
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            if (result.equals("update")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The APK MIME type makes the system offer the package installer;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task before this activity finishes.
                intent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                askEmail();
            }
        }
    }
}
