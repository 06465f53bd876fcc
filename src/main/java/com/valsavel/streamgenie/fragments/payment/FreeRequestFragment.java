/*
 * Shows a dialog that sends a trial request for the email kept in shared preferences, posting it
 * with device details to a remote script. onCreateDialog builds the dialog, loads the saved email
 * into a disabled field and wires the button; a click checks the address with isValidEmailAddress
 * and starts RequestTrial. RequestTrial shows a progress dialog, posts the form on a background
 * thread, and on an exact "success" reply shows a confirmation and closes the request dialog; any
 * other reply appears as a toast.
 */
package com.valsavel.streamgenie.fragments.payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.interfaces.OnPaymentDialogFragmentListener;
import com.valsavel.streamgenie.utils.Constants;
import com.valsavel.streamgenie.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FreeRequestFragment extends DialogFragment
{

    public OnPaymentDialogFragmentListener paymentListener;
    public EditText mEdtEmail,mEdtPassword;
    public String Email;
    public Button mBtnRequest;
    public LinearLayout mLayoutLogin;
    /**
     * The dialog returned by onCreateDialog; RequestTrial dismisses it after a successful request.
     */
    Dialog pDialog;
    public ProgressDialog pg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        pg = new ProgressDialog(getActivity());
        pDialog = new Dialog(getActivity());
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.setContentView(R.layout.fragment_request_trial);
        mEdtEmail = (EditText) pDialog.findViewById(R.id.trial_email_edittext);
        // Disabled, so the address checked and sent is always the one read from preferences below.
        mEdtEmail.setEnabled(false);
        mBtnRequest = (Button) pDialog.findViewById(R.id.trial_request_button);
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile13", 0);
        Email = settings.getString("Email", "");
        mEdtEmail.setText(Email);
        mBtnRequest.setOnClickListener(new View.OnClickListener()
        {
                @Override
                public void onClick(View v)
                {
                    if (isValidEmailAddress(mEdtEmail.getText().toString()))
                    {

                        String request_email = mEdtEmail.getText().toString();

                        // A new task is made for each valid click, since an AsyncTask instance can
                        // run only once.
                        new RequestTrial(request_email).execute();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please enter your valid email", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        );
        return pDialog;
    }

    /**
     * Posts the trial request off the UI thread; the result is the raw response body, or "" when
     * the request throws IOException.
     */
    public class RequestTrial extends AsyncTask<String, Void, String>
    {
        String          paidEmail     = "";
        String          registerEmail = "";
        String          client        = "";
        /**
         * The task's own progress dialog, apart from the fragment's pg field, made when the task
         * is constructed.
         */
        ProgressDialog pg = new ProgressDialog(getActivity());

        public RequestTrial(String request_email)
        {
            paidEmail = request_email;
            // PaidEmail comes from the argument and RegisterEmail from the stored Email field;
            // with the field disabled both carry the same address.
            registerEmail = Email;

            client = Constants.BASE_FOLDER;
            if(Constants.BASE_FOLDER.equals("appy"))
                client = "FissNew";
        }

        @Override
        protected void onPreExecute()
        {
            pg.setMessage("Sending request...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pg.setCancelable(false);
            pg.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String strRes = "";
            // 1. create HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            // 2. make POST request to the given URL
            HttpPost httppost = new HttpPost("http://www.service.example/DeviceID/DeviceIDStreamgenieV5/chargeIPTV.php");

            // 3. build form parameters
            BasicNameValuePair usernameBasicNameValuePair;
            usernameBasicNameValuePair = new BasicNameValuePair("PaidEmail", String.valueOf(paidEmail));
            BasicNameValuePair emailBasicNameValuePair = new BasicNameValuePair("RegisterEmail", String.valueOf(registerEmail));
            // Period is always sent as "1".
            BasicNameValuePair periodBasicNameValuePair = new BasicNameValuePair("Period", String.valueOf(1));
            BasicNameValuePair macBasicNameValuePair = new BasicNameValuePair("MacAddress", String.valueOf(Utils.MacAddress));
            BasicNameValuePair deviceidBasicNameValuePair = new BasicNameValuePair("DeviceID", String.valueOf(Utils.DeviceID));
            BasicNameValuePair clientBasicNameValuePair = new BasicNameValuePair("Client", String.valueOf(client));

            try
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(usernameBasicNameValuePair);
                nameValuePairs.add(emailBasicNameValuePair);
                nameValuePairs.add(periodBasicNameValuePair);
                nameValuePairs.add(macBasicNameValuePair);
                nameValuePairs.add(deviceidBasicNameValuePair);
                nameValuePairs.add(clientBasicNameValuePair);

                // Encodes the six pairs as an application/x-www-form-urlencoded body in the order
                // added.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // 4. Execute POST request to the given URL
                HttpResponse response = httpclient.execute(httppost);

                // 5. receive response as string
                strRes = EntityUtils.toString(response.getEntity());
            }
            catch (IOException e) {}

            // 6. return result
            return strRes;
        }

        @Override
        protected void onPostExecute(String result)
        {
            pg.dismiss();
            // Only an exact, case-sensitive "success" body counts; anything else, including the
            // empty result of a failed request, is shown as given in a toast.
            if (result.equals("success"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Request sent - please wait up to 24 hours");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
                // Closes the request dialog after the confirmation alert is shown; the alert is
                // its own window and stays up.
                pDialog.dismiss();
            }
            else
            {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static boolean isValidEmailAddress(String emailAddress)
    {
        String emailRegEx;
        Pattern pattern;
        // Regex for a valid email address
        emailRegEx = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
        // Compare the regex with the email address
        pattern = Pattern.compile(emailRegEx);
        Matcher matcher = pattern.matcher(emailAddress);
        if (!matcher.find())
        {
            return false;
        }
        return true;
    }
}
