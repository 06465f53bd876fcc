/*
 * A dialog fragment that offers five IPTV plans, one button per period, and leads either to the
 * free-trial request or to a card payment. Choosing a plan priced at 0 hands over to
 * FreeRequestFragment. Any other plan replaces the dialog's content with a card form, checks the
 * input locally, has Stripe turn the card into a token, and posts the token with the device's ids
 * to the IPTV charge URL in SendToken. Only a reply of "success" saves the e-mail address and
 * notifies the hosting activity, which must implement OnPaymentDialogFragmentListener.
 */
package com.valsavel.streamgenie.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.fragments.payment.FreeRequestFragment;
import com.valsavel.streamgenie.interfaces.OnPaymentDialogFragmentListener;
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
 * Offers the IPTV plans; the free one asks for a trial, a paid one takes a card.
 */
public class IPTV_PaymentFragment extends DialogFragment {

    /**
     * The four arrays run in parallel and must keep the same length and order. onCreateDialog
     * loops over PERIODS.length and uses the same index into the others, so entry i of each
     * describes plan i.
     */
    private static final String[] PERIODS = {"2", "30", "90", "180", "365"};
    private static final int[] BUTTONS = {R.id.plan_2, R.id.plan_30, R.id.plan_90, R.id.plan_180, R.id.plan_365};
    /**
     * Prices are strings read with Double.parseDouble, so each one must be numeric text.
     */
    private static final String[] PRICES = {Constants.IPTV_PRICE_2, Constants.IPTV_PRICE_30,
            Constants.IPTV_PRICE_90, Constants.IPTV_PRICE_180, Constants.IPTV_PRICE_365};
    private static final String[] LABELS = {Constants.IPTV_PRICE_2_LABEL, Constants.IPTV_PRICE_30_LABEL,
            Constants.IPTV_PRICE_90_LABEL, Constants.IPTV_PRICE_180_LABEL, Constants.IPTV_PRICE_365_LABEL};

    /**
     * Set by the caller before showing; it appears in both the plan list title and the card form
     * title.
     */
    public String mTxtMenuTitle = "IPTV";

    private Dialog mDialog;
    /**
     * Shared by saveCreditCard and SendToken, so the dialog shown before tokenizing is the one
     * closed on a token error or on the server's reply.
     */
    private ProgressDialog pg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Created here rather than in a field initializer, because getActivity returns an activity
        // only once the fragment is attached.
        pg = new ProgressDialog(getActivity());
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.fragment_iptv_payment);
        ((TextView) mDialog.findViewById(R.id.textview_title)).setText("Subscribe to " + mTxtMenuTitle);
        for (int i = 0; i < PERIODS.length; i++) {
            // A final copy of i for the listener to capture.
            final int plan = i;
            Button button = (Button) mDialog.findViewById(BUTTONS[i]);
            // the first plan is the free trial; other plans are offered when they have a price
            if (i > 0 && Double.parseDouble(PRICES[i]) == 0) {
                button.setVisibility(View.GONE);
                continue;
            }
            button.setText(PERIODS[i] + " days - " + LABELS[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChoosePlan(plan);
                }
            });
        }
        return mDialog;
    }

    private void onChoosePlan(int plan) {
        // The price, not the index, decides the path; a free plan opens FreeRequestFragment and
        // closes this dialog.
        if (Double.parseDouble(PRICES[plan]) == 0) {
            new FreeRequestFragment().show(getFragmentManager(), "Free_Request");
            dismiss();
            return;
        }
        final String period = PERIODS[plan];
        // Reuses the same Dialog window with a new layout, so the ids looked up below belong to
        // the payment form, and its Cancel button dismisses the whole fragment.
        mDialog.setContentView(R.layout.fragment_vpn_payment_form);
        ((TextView) mDialog.findViewById(R.id.streamztext)).setText("Subscribe to " + mTxtMenuTitle + " for " + period + " days");
        ((TextView) mDialog.findViewById(R.id.valuetext)).setText(LABELS[plan]);
        final EditText email = (EditText) mDialog.findViewById(R.id.email);
        // Pre-filled from the preferences PreScreenActivity writes; mode 0 is MODE_PRIVATE.
        email.setText(getActivity().getSharedPreferences("MyPrefsFile13", 0).getString("Email", ""));
        mDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expiry is entered as month/year. "12/25" gives month 12 and year 25. Text that
                // does not split into exactly two parts, such as "1225", gives month 0 and year 0.
                String[] date = ((EditText) mDialog.findViewById(R.id.edittext_date)).getText().toString().split("/");
                Card card = new Card(((EditText) mDialog.findViewById(R.id.number)).getText().toString(),
                        date.length == 2 ? parse(date[0]) : 0, date.length == 2 ? parse(date[1]) : 0,
                        ((EditText) mDialog.findViewById(R.id.cvc)).getText().toString());
                saveCreditCard(card, email.getText().toString(), period);
            }
        });
    }

    /**
     * Any non-numeric text becomes 0 instead of throwing: " 7 " gives 7 and "ab" gives 0.
     */
    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void saveCreditCard(Card card, final String email, final String period) {
        // The checks run in a fixed order and only the first failure is shown as a toast; the
        // progress dialog appears only when all of them pass.
        if (!card.validateNumber()) {
            handleError("The card number that you entered is invalid");
        } else if (!card.validateExpiryDate()) {
            handleError("The expiration date that you entered is invalid");
        } else if (!FreeRequestFragment.isValidEmailAddress(email)) {
            handleError("The Email address that you entered is invalid");
        } else if (!card.validateCVC()) {
            handleError("The CVC code that you entered is invalid");
        } else {
            pg.setMessage("Subscribing...");
            pg.setCancelable(false);
            pg.show();
            // Only the token's id goes on to the charge URL. onSuccess starts SendToken, which
            // closes the progress dialog once the server answers; onError closes it at once.
            new Stripe().createToken(card, Constants.PUBLISHABLE_KEY, new TokenCallback() {
                public void onSuccess(Token token) {
                    new SendToken(token.getId(), email, period).execute();
                }

                public void onError(Exception error) {
                    pg.dismiss();
                    handleError(error.getLocalizedMessage());
                }
            });
        }
    }

    private void handleError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

    public class SendToken extends AsyncTask<String, Void, String> {

        String token, email, period;

        public SendToken(String token, String email, String period) {
            this.token = token;
            this.email = email;
            this.period = period;
        }

        @Override
        protected String doInBackground(String... params) {
            String strRes = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constants.IPTV_CHARGE_URL);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("stripeToken", token));
                nameValuePairs.add(new BasicNameValuePair("PaidEmail", email));
                // The same address is sent as both the paying and the registering e-mail.
                nameValuePairs.add(new BasicNameValuePair("RegisterEmail", email));
                nameValuePairs.add(new BasicNameValuePair("Period", period));
                nameValuePairs.add(new BasicNameValuePair("MacAddress", Utils.MacAddress));
                nameValuePairs.add(new BasicNameValuePair("DeviceID", Utils.DeviceID));
                nameValuePairs.add(new BasicNameValuePair("Client", Constants.BASE_FOLDER));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // An IOException leaves strRes empty, which onPostExecute treats as not "success".
                strRes = EntityUtils.toString(response.getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return strRes;
        }

        @Override
        protected void onPostExecute(String result) {
            pg.dismiss();
            // Only an exact "success" completes the purchase. It saves the address so later forms
            // pre-fill it, calls the host activity's onSuccessPayment through a cast, and closes
            // the dialog. Any other body, including "", is shown word for word as a toast.
            if (result.equals("success")) {
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyPrefsFile13", 0).edit();
                editor.putString("Email", email).apply();
                ((OnPaymentDialogFragmentListener) getActivity()).onSuccessPayment();
                dismiss();
            } else {
                handleError(result);
            }
        }
    }
}
