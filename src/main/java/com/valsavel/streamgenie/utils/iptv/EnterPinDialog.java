/*
 * Modal dialog that asks for a PIN and compares it with MainActivity.mAdultPin. onCreate inflates
 * the layout and routes the enter button to onClick. onClick calls isValid, which either shows a
 * toast for empty input or copies the text into pin. A match then calls the registered Callback's
 * onSuccess, and a mismatch shows a toast. The dialog never dismisses itself, so closing it on
 * success is left to the callback.
 */
package com.valsavel.streamgenie.utils.iptv;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valsavel.streamgenie.MainActivity;
import com.valsavel.streamgenie.R;

/**
 * For the adult channels on iptv.
 *
 */

public class EnterPinDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public Dialog d;
    public Button mBtnEnter;
    public EditText mTxtPin;
    private Callback mCallback;
    /**
     * Holds the last non-empty entry copied in by isValid, and keeps its old value when the field
     * is empty.
     */
    String pin = "";

    public EnterPinDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android fixes the window features once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_enter_pin_dialog);
        mBtnEnter = (Button) findViewById(R.id.btn_enter);
        mTxtPin = (EditText) findViewById(R.id.edittext_pin);
        mBtnEnter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter:
                if(isValid()){
                    if(pin.equals(MainActivity.mAdultPin)){
                        // Without a registered callback, a correct PIN produces no visible result.
                        if (mCallback != null) {
                            mCallback.onSuccess(this);
                        }
                    }
                    else{
                        Toast.makeText(activity, "You cannot use the part without correct pin.", Toast.LENGTH_SHORT).show();
                    }
                }
            default:
                break;
        }
    }

    public boolean isValid(){
        boolean res = false;
        if(mTxtPin.getText().toString().isEmpty()){
            Toast.makeText(activity, "Please enter pin.", Toast.LENGTH_SHORT).show();
        }
        else{
            pin = mTxtPin.getText().toString();
            res = true;
        }
        return res;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        public void onSuccess(DialogInterface dialog);
    }
}
