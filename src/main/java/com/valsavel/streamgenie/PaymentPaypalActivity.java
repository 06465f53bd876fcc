/*
 * Shows a fullscreen payment web page for this device and polls a server until it reports the
 * payment state. onCreate removes any leftover update package, loads the page with the MAC address
 * and optional device ID from Utils, and then calls checkPaid. checkPaid starts a background
 * thread that sends a GET request every second and passes each reply to the UI thread. There it
 * either opens MainActivity or ThanksScreenActivity, keeps polling, or shows an error toast. The
 * isContinueCheck flag is shared by both threads: the UI side clears it when it navigates away,
 * and that ends the loop.
 */
package com.valsavel.streamgenie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valsavel.streamgenie.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class PaymentPaypalActivity extends FragmentActivity {


    /**
     * Endpoint that sendToServer queries on every poll; the query string is appended to it.
     */
    private static String url_deviceid = "http://www.payments.example/DeviceID/DeviceIDStreamgenieV5/GetDeviceID.php";

    private static String url_email = "http://www.payments.example/DeviceID/DeviceIDStreamgenieV5/selectEmail.php";

    /**
     * Handle to the polling thread; updateUI reads its interrupted status before posting work to
     * the UI thread.
     */
    public Thread checkPaidStatus;
    /**
     * Keeps the polling loop alive; only the UI runnable sets it to false, and only when it leaves
     * this screen.
     */
    public boolean isContinueCheck = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Deletes any updater.apk left in the external Download folder before the screen is built.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/Download/updater.apk");
        if(folder.exists())
        {
            folder.delete();
        }
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_payment_paypal);

        final WebView mWebView;
        mWebView = (WebView) findViewById(R.id.web_view);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());

        String loadurl;

        // With no device ID, only the MAC address is sent; with both, the query takes the form
        // "?MacAddress=<mac>&DeviceId=<id>".
        if (Utils.DeviceID.isEmpty()) {
            loadurl = "?MacAddress=" + Utils.MacAddress;
        }
        else {
            loadurl = "?MacAddress=" + Utils.MacAddress + "&DeviceId=" + Utils.DeviceID;
        }
        mWebView.loadUrl(loadurl);

        // Polling starts as soon as the page load has been requested, without waiting for the page
        // to finish.
        checkPaid();
    }


/**
 * Builds and starts the polling thread; each call creates a new thread and overwrites
 * checkPaidStatus.
 */
public void checkPaid() {

    // polls the server once a second until the payment state is resolved
    checkPaidStatus = new Thread(new Runnable() {
        @Override
        public void run() {
            while (isContinueCheck) {
                // Sleeps before each request, so the first poll happens about one second after
                // start and then roughly once per second plus request time.
                SystemClock.sleep(1000);
                final String result = sendToServer();
                updateUI(result);
            }
            return;
        }

        // startActivity, finish and Toast must run on the main thread, so the decision is posted
        // there; the reply string is captured as final for the runnable.
        private void updateUI(final String result) {
            if(checkPaidStatus.isInterrupted()!= true) {
                runOnUiThread(new Runnable()
                                            {
                                                public void run() {
                                                    // compareTo returning 0 means an exact,
                                                    // case-sensitive match with the reply body.
                                                    if (result.compareTo("success") == 0) {
                                                        // start main activity
                                                        if (isContinueCheck) {
                                                            // The flag check above stops a second queued
                                                            // "success" reply from starting MainActivity again,
                                                            // because the first one has already cleared the
                                                            // flag.
                                                            Intent intent = new Intent(PaymentPaypalActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                            // Clearing the flag ends the while loop once its
                                                            // current sleep and request finish.
                                                            isContinueCheck = false;

                                                        }
                                                    } else if (result.compareTo("access") == 0) {
                                                        // redirect to thanks activity
                                                        if (isContinueCheck) {

                                                            Intent intent = new Intent(PaymentPaypalActivity.this, ThanksScreenActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                            isContinueCheck = false;

                                                        }
                                                    } else if (result.compareTo("succeed") == 0) {
                                                        // no record yet, keep polling
                                                        isContinueCheck = true;
                                                    } else {
                                                        // Any other reply shows this toast, including the
                                                        // empty string returned when the request fails.
                                                        // Polling goes on, so the toast repeats about every
                                                        // second while the error lasts.
                                                        Toast.makeText(getApplicationContext(), "Server Error. Please try again.", Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            }

                );
            }
        }

 // Sends one GET request with the current local time, MAC address and device ID, and returns the
 // response body as a string, or "" if an IOException occurs.
 public String sendToServer() {
        String regdate=getDateTime();
        HttpClient httpClient = new DefaultHttpClient();
        String strRes = "";
        try {


            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("RegDate",regdate));
            params.add(new BasicNameValuePair("MacAddress", Utils.MacAddress));
            params.add(new BasicNameValuePair("DeviceID", Utils.DeviceID));


            // Form encoding turns the space in the date into "+" and each ":" into "%3A".
            String paramString = URLEncodedUtils.format(params, "utf-8");

            String url = url_deviceid + "?" + paramString;
            // Logs only the base endpoint, not the full URL with the device identifiers.
            Log.d("new",url_deviceid);

            HttpGet httpGet = new HttpGet(url);
            // Making HTTP Request
            HttpResponse httpResponse = httpClient.execute(httpGet);



           strRes = EntityUtils.toString(httpResponse.getEntity());
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return strRes;

    }
    });
    // The thread is started only after checkPaidStatus is assigned, so updateUI can safely read
    // that field.
    checkPaidStatus.start();
}

 /**
  * Returns the device's local time as "yyyy-MM-dd HH:mm:ss" with a 24-hour clock; the default
  * locale is used for formatting.
  */
 private String getDateTime() {
        // get date time in custom format
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return sdf.format(date);
    }
}
