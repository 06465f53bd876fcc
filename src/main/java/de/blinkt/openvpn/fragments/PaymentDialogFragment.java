/*
 * Shows a card payment dialog for a VPN subscription. The user enters a card number, an MM/YY
 * expiry, a CVC and an e-mail. The Stripe library turns the card into a token, and a background
 * task posts that token with the e-mail and device identifiers to the charge endpoint. The dialog
 * is also its own PaymentForm, so saveCreditCard reads every value back through the getters. The
 * e-mail is read from the preference file MyPrefsFile13 when the dialog is built and written back
 * there after the server answers, so the next dialog starts pre-filled.
 */
package de.blinkt.openvpn.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;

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

/**
 * The views are looked up in onCreateDialog, so the PaymentForm getters and setEmailAddress only
 * work once the dialog has been created.
 */
public class PaymentDialogFragment extends DialogFragment implements PaymentForm {

    public static final String PREFS_NAME31 = "MyPrefsFile31";

    public LinearLayout container,  mLayout30, mLayout365;
    private String y, m;
    public String strValue;

    private Button btn_cancel;
    private EditText cardNumber;
    private EditText EmailAddress;
    private EditText mTxtDate;
    private EditText cvc;
    private TextView mTxtTitle, mTxtValue;
    /**
     * Shared by startProgress and finishProgress. It stays up while the token is requested and
     * posted, and it is made non-cancelable so the user cannot dismiss it in the middle of that.
     */
    private ProgressDialog pg;

    private ImageButton saveButton;
    private String email;
    private String period;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        pg = new ProgressDialog(getActivity());

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_vpn_payment_form);
        container = (LinearLayout) dialog.findViewById(R.id.container_linearlayout);


          saveButton = (ImageButton) dialog.findViewById(R.id.save);
          // Tapping save runs the whole chain of validation, tokenization and posting through
          // saveForm and saveCreditCard.
          saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Log.d("formview", "formview");
                saveForm(v);
            }
        });

        btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        cardNumber = (EditText) dialog.findViewById(R.id.number);
        EmailAddress = (EditText) dialog.findViewById(R.id.email);
        cvc = (EditText) dialog.findViewById(R.id.cvc);
        mTxtValue = (TextView) dialog.findViewById(R.id.valuetext);
        mTxtTitle = (TextView) dialog.findViewById(R.id.streamztext);
        mTxtValue.setText(CustomizedVPNMainActivity.VPN_PRICE_LABEL);
        mTxtTitle.setText("Subscribe to VPN access");

        mTxtDate = (EditText) dialog.findViewById(R.id.edittext_date);
        // Formats the expiry date as MM/YY while the user types
        mTxtDate.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each setText call here fires afterTextChanged again. The new text is empty, three
            // characters long, or a single digit that the length-one branch either pads to three
            // characters or leaves alone, so the recursion stops after at most two extra passes.
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Two digits without a slash: a month up to 12 gets the slash appended, so 12
                // becomes 12/. A value of 13 or more clears the field and shows a toast, and a
                // non-digit clears the field without a toast.
                if (s.length() == 2 && !text.endsWith("/")) {
                    try {
                        int month = Integer.parseInt(text);
                        if (month <= 12) {
                            mTxtDate.setText(mTxtDate.getText().toString() + "/");
                            mTxtDate.setSelection(mTxtDate.getText().toString().length());
                        } else {
                            mTxtDate.setText("");
                            mTxtDate.setSelection(mTxtDate.getText().toString().length());
                            Toast.makeText(getActivity(), "Enter a valid month", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        mTxtDate.setText("");
                        mTxtDate.setSelection(mTxtDate.getText().toString().length());
                    }

                } else if (s.length() == 2 && text.endsWith("/")) {
                    // A digit followed by a typed slash: 1/ is padded to 01/, and 0/ is cut back
                    // to 0 so a second digit can follow. A pasted 5/ is cut to 5, and the
                    // re-entered watcher then pads that to 05/.
                    try {
                        int month = Integer.parseInt(text.split("/")[0]);
                        if (month <= 12) {
                            if (month == 1) {
                                mTxtDate.setText("0" + mTxtDate.getText().toString());
                                mTxtDate.setSelection(mTxtDate.getText().toString().length());
                            } else {
                                mTxtDate.setText(mTxtDate.getText().toString().substring(0, 1));
                                mTxtDate.setSelection(mTxtDate.getText().toString().length());
                            }
                        } else {
                            mTxtDate.setText("");
                            mTxtDate.setSelection(mTxtDate.getText().toString().length());
                            Toast.makeText(getActivity(), "Enter a valid month", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        mTxtDate.setText("");
                        mTxtDate.setSelection(mTxtDate.getText().toString().length());
                    }
                } else if (s.length() == 1) {
                    // A single digit from 2 to 9 can only be a month on its own, so it is padded
                    // at once, e.g. 3 becomes 03/. A 0 or 1 waits for a second digit, and a
                    // non-digit is cleared.
                    try {
                        int month = Integer.parseInt(text);
                        if (month > 1) {
                            mTxtDate.setText("0" + mTxtDate.getText().toString() + "/");
                            mTxtDate.setSelection(mTxtDate.getText().toString().length());
                        }
                    } catch (Exception e) {
                        mTxtDate.setText("");
                        mTxtDate.setSelection(mTxtDate.getText().toString().length());
                    }
                }
            }
        });

        // getString returns an empty string when no e-mail has been stored yet, which leaves the
        // field empty.
        SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile13", Context.MODE_PRIVATE);
        email = settings.getString("Email", "");
        setEmailAddress(email);

        return dialog;
    }


    @Override
    public String getCardNumber() {
        return cardNumber.getText().toString();
    }

    @Override
    public String getEmailAddress() {
        return EmailAddress.getText().toString();
    }

    @Override
    public String getCvc() {
        return cvc.getText().toString();
    }

    @Override
    public Integer getExpMonth() {
        // For text such as 07/26 the part before the slash gives 7. An empty field gives 0 instead
        // of reaching parseInt.
        return  mTxtDate.getText().toString().isEmpty() ? 0 : Integer.parseInt(mTxtDate.getText().toString().split("/")[0]);
    }

    @Override
    public Integer getExpYear() {
        if (mTxtDate.getText().toString().isEmpty()) {
            return 0;
        }
        // Java's split drops trailing empty strings, so 07/ splits into a single part and is
        // caught by the length check below.
        String[] parts = mTxtDate.getText().toString().split("/");
        // Only the month has been entered so far
        if (parts.length < 2) {
            return 0;
        }
        // The year comes back as the digits typed, so 07/26 gives 26.
        return Integer.parseInt(parts[1]);
    }

    @Override
    public void setEmailAddress(String email) {
        EmailAddress.setText(email);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void saveForm(View view) {
        saveCreditCard(this);
    }



    /**
     * Builds the card from the form's getters and only contacts Stripe when both the card and the
     * e-mail pass. Otherwise a single toast names the first failing field, checked in the order
     * number, expiry, e-mail, CVC. A generic message appears when validateCard failed but none of
     * these individual checks did.
     */
    public void saveCreditCard(final PaymentForm form) {
        Card card = new Card(form.getCardNumber(), form.getExpMonth(), form.getExpYear(), form.getCvc());
        Log.d("cardform", "cardform");
        boolean validation = card.validateCard();
        boolean emailvalidation = isValidEmailAddress(form.getEmailAddress());
        if (validation && emailvalidation) {
            // The progress dialog is closed either by onError or, later, by SendToken once the
            // post returns or throws an IOException.
            startProgress();
            // Stripe answers through the callback. Only the token id is passed on to SendToken,
            // not the card fields themselves.
            new Stripe().createToken(
                    card,
                    CustomizedVPNMainActivity.VPN_STRIPE_PUBLISHABLE_KEY,
                    new TokenCallback() {
                        public void onSuccess(Token token) {
                            new SendToken(token.getId(), form.getEmailAddress()).execute();
                        }

                        public void onError(Exception error) {
                            handleError(error.getLocalizedMessage());
                            finishProgress();
                        }
                    });
        } else if (!card.validateNumber()) {
            handleError("The card number that you entered is invalid");
        } else if (!card.validateExpiryDate()) {
            handleError("The expiration date that you entered is invalid");
        } else if (!emailvalidation) {
            handleError("The Email address that you entered is invalid");
        } else if (!card.validateCVC()) {
            handleError("The CVC code that you entered is invalid");
        } else {
            handleError("The card details that you entered are invalid");
        }
    }

    /**
     * Posts the token id, e-mail, period and the identifiers held in CustomizedVPNMainActivity as
     * a URL-encoded form, and returns the response body as text. The body stays empty when the
     * post throws an IOException.
     */
    public class SendToken extends AsyncTask<String, Void, String> {

        String token = "";
        String Emailaddress = "";

        public SendToken(String tokenId, String email) {
            token = tokenId;
            Emailaddress = email;
        }

        @Override
        protected String doInBackground(String... urls) {

            String strRes = "";


            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(CustomizedVPNMainActivity.VPN_CHARGE_URL + "chargeVPN.php");
            BasicNameValuePair tokenPair = new BasicNameValuePair("stripeToken", String.valueOf(token));
            BasicNameValuePair emailPair = new BasicNameValuePair("EmailAddress", String.valueOf(Emailaddress));
            BasicNameValuePair periodPair = new BasicNameValuePair("Period", String.valueOf(period));
            BasicNameValuePair macaddress = new BasicNameValuePair("MacAddress", String.valueOf(CustomizedVPNMainActivity.MacAddress));
            BasicNameValuePair deviceid = new BasicNameValuePair("DeviceID", String.valueOf(CustomizedVPNMainActivity.DeviceID));
            BasicNameValuePair client = new BasicNameValuePair("Client", String.valueOf(CustomizedVPNMainActivity.CLIENT));

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(tokenPair);
                nameValuePairs.add(emailPair);
                nameValuePairs.add(periodPair);
                nameValuePairs.add(macaddress);
                nameValuePairs.add(deviceid);
                nameValuePairs.add(client);
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                strRes = EntityUtils.toString(response.getEntity());
                finishProgress();

                // The e-mail is stored only after the server has answered, whatever the answer
                // was, so a failed connection leaves the previously stored e-mail in place.
                SharedPreferences settings = getActivity().getSharedPreferences("MyPrefsFile13", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("Email", Emailaddress).apply();

            } catch (IOException e) {
                e.printStackTrace();
                finishProgress();
            }


            return strRes;
        }

        @Override
        protected void onPostExecute(String result) {
            Toast.makeText(getActivity(), "We just sent login detail to to your e-mail.", Toast.LENGTH_LONG).show();
            // Only a body of exactly success closes the dialog. Any other body, including the
            // empty one from a failed post, leaves the form open for another try.
            if (result.equals("success")) {
                dismiss();
            }
        }

    }


    private void startProgress() {
        pg.setMessage("Subscribing...");
        pg.setCancelable(false);
        pg.show();
    }

    private void finishProgress() {
        pg.dismiss();
    }

    private void handleError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmailAddress(String email) {
        String expression = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.find();
    }

}
