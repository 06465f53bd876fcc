/*
 * Opens a full-screen dialog with a WebView that loads the chargeVPN.html page under the same
 * charge URL the card form posts to. The MAC address, device ID and client from
 * CustomizedVPNMainActivity are passed as query parameters. JavaScript is enabled for that page,
 * and the plain WebViewClient keeps followed links inside the view instead of handing them to
 * another app.
 */
package de.blinkt.openvpn.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.activities.CustomizedVPNMainActivity;

public class WebPaymentDialogFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_web_payment);
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        WebView webView = (WebView) dialog.findViewById(R.id.web_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        String loadurl = CustomizedVPNMainActivity.VPN_CHARGE_URL + "chargeVPN.html?MacAddress="
                + CustomizedVPNMainActivity.MacAddress + "&DeviceId=" + CustomizedVPNMainActivity.DeviceID
                + "&Client=" + CustomizedVPNMainActivity.CLIENT;
        webView.loadUrl(loadurl);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
