/*
 * Shows a fullscreen thank-you screen with two buttons that share one click handler. Any leftover
 * update package is deleted first. Continue opens MainActivity and finishes this screen. Cancel
 * plan opens CancelScreenActivity and leaves this screen on the back stack, so pressing back
 * returns here.
 */
package com.valsavel.streamgenie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;

public class ThanksScreenActivity extends FragmentActivity implements View.OnClickListener{
    private Button continuebtn;
    private Button cancelplan;
    public static final String success="success";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Deletes updater.apk in the external Download folder if it exists, in the same way as the
        // payment screen.
        File updateFile = new File(Environment.getExternalStorageDirectory().toString() + "/Download/updater.apk");
        if(updateFile.exists())
        {
            updateFile.delete();
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_thanks);
        continuebtn=(Button)findViewById(R.id.continuebutton);
        cancelplan=(Button)findViewById(R.id.cancelplanbutton);
        cancelplan.setOnClickListener(this);
        continuebtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view ID, because both buttons register this activity as their
        // listener.
        if(v.getId()==R.id.continuebutton){
            Intent i = new Intent(this,MainActivity.class);
            startActivity(i);
            finish();
        } else if(v.getId()==R.id.cancelplanbutton){
            Intent i = new Intent(this,CancelScreenActivity.class);
            startActivity(i);
        }
    }


}
