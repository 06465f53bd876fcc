/*
 * Asks the user to confirm cancelling the plan, then posts the device's identifiers to the
 * server's cancelPlan.php script on a background task and shows the outcome. onCreate only puts up
 * the question. Choosing to cancel starts CancelSubscription: its onPreExecute shows a progress
 * dialog, doInBackground sends the form, and onPostExecute swaps the progress dialog for a result
 * dialog. Both "Keep plan" and the final "OK" finish the activity, so the screen ends on either
 * path. The MAC address and device id come from static fields in Utils, which PreScreenActivity
 * fills at start-up.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Cancels the device's access plan once the user confirms, and shows the server's answer.
 */
public class CancelScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no content view of its own, and setCancelable(false) stops the back key
        // from closing the question, so the user must press one of the two buttons.
        new AlertDialog.Builder(this)
                .setMessage("Do you want to cancel your plan?")
                .setCancelable(false)
                .setPositiveButton("Cancel plan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new CancelSubscription().execute();
                    }
                })
                .setNegativeButton("Keep plan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    public class CancelSubscription extends AsyncTask<String, String, String> {

        /**
         * Built when the task object is constructed, inside the click handler on the UI thread,
         * and tied to this activity's window.
         */
        ProgressDialog pg = new ProgressDialog(CancelScreenActivity.this);

        @Override
        protected void onPreExecute() {
            pg.setMessage("Cancelling subscription...");
            pg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the request throws an IOException, so onPostExecute receives "" and
            // shows the no-plan message rather than failing.
            String strRes = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.DEVICE_FOLDER_URL + "cancelPlan.php");
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The three fields are sent url-encoded as a form body.
                nameValuePairs.add(new BasicNameValuePair("MacAddress", Utils.MacAddress));
                nameValuePairs.add(new BasicNameValuePair("DeviceID", Utils.DeviceID));
                nameValuePairs.add(new BasicNameValuePair("Client", Constants.BASE_FOLDER));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                strRes = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strRes;
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // Only a body that is exactly "Cancelled" counts as success. Any other body, including
            // "" from a failed request or "Cancelled" with trailing whitespace, shows the no-plan
            // message.
            new AlertDialog.Builder(CancelScreenActivity.this)
                    .setMessage(result.equals("Cancelled") ? "Your plan is cancelled." : "You don't have a plan to cancel.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
    }
}
