/*
 * Plays a bundled intro video fullscreen and then opens PreScreenActivity. Whether to play depends
 * on two things. If this app is the preferred home launcher, the video plays only while the static
 * IsDeviceStarted flag is false, which means once per process. Otherwise it plays when no play
 * time is stored, when at least 24 hours have passed since the stored time, or when the stored
 * time lies in the future. When the video finishes, the completion listener sets the flag, stores
 * the current time and moves on.
 */
package com.valsavel.streamgenie;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class VideoActivity extends Activity {

    /**
     * Used as both the SharedPreferences file name and the key of the stored last-play time.
     */
    public static String VIDEO_PREF ="VIDEO_PREF";

    /**
     * Static, so it survives activity recreation but resets to false when the process restarts;
     * only the completion listener sets it.
     */
    public static boolean  IsDeviceStarted =false;
    public MediaController mediacontroller ;
    public VideoView videoView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts Crashlytics crash reporting through Fabric for this context.
        Fabric.with(this, new Crashlytics());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_video);

        videoView = (VideoView)findViewById(R.id.videoView);
        // Video URI
        mediacontroller = new MediaController(this);

        // The android.resource scheme addresses the raw intro clip by package name and resource
        // ID.
        Uri vidUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.intro);
        videoView.setVideoURI(vidUri);



        // The VideoView's minimum size is set to the display's full pixel width and height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        videoView.setMinimumWidth(width);
        videoView.setMinimumHeight(height);
        // Passing null attaches no media controller, so no playback controls appear.
        videoView.setMediaController(null);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                IsDeviceStarted=true;
                // The timestamp is written in the same pattern that IsOver24Hours parses; apply()
                // saves it asynchronously before the next screen starts.
                getSharedPreferences(VIDEO_PREF, MODE_PRIVATE).edit().putString(VIDEO_PREF, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).apply();
              Intent intent = new Intent(VideoActivity.this, PreScreenActivity.class);
                startActivity(intent);
                finish();
            }
        });
// As default launcher, the video plays once per process; otherwise the 24-hour rule decides.
if(isMyLauncherDefault()) {
    if (!IsDeviceStarted) {
        videoView.start();
    } else {
        Intent intent1 = new Intent(this, PreScreenActivity.class);
        startActivity(intent1);
        finish();
    }
}else{
    // The default "" means the video has never finished, so it plays.
    String earlierdate=getSharedPreferences(VIDEO_PREF, MODE_PRIVATE).getString(VIDEO_PREF,"");
    if(earlierdate.isEmpty()){
        videoView.start();
    }else{
        if(IsOver24Hours(earlierdate)){
            videoView.start();
        }else{
            Intent intent1 = new Intent(this, PreScreenActivity.class);
            startActivity(intent1);
            finish();
        }
    }
}



    }


    /**
     * Asks PackageManager for the preferred activities matching a MAIN/HOME filter, and returns
     * true if any of them belongs to this package.
     */
    private boolean isMyLauncherDefault() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        // You can use name of your package here as third argument
        packageManager.getPreferredActivities(filters, activities, null);

        // With no preferred home activity set, the list stays empty and the method returns false.
        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * The argument must match "yyyy-MM-dd HH:mm:ss"; otherwise split indexing or parseInt throws.
     * The current time is formatted with the same pattern, so both sides are split into fields the
     * same way.
     */
    public boolean IsOver24Hours(String EarlierDate){

        Date cDate = new Date();

        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cDate);

        String []      array1 = date.split(" "),
                array_YMD1 = array1[0].split("-"),
                array_HMS1 = array1[1].split(":");

        int ActualDate_Years = Integer.parseInt(array_YMD1[0]),
                ActualDate_Months = Integer.parseInt(array_YMD1[1]),
                ActualDate_Days = Integer.parseInt(array_YMD1[2]),
                ActualDate_Hours = Integer.parseInt(array_HMS1[0]),
                ActualDate_Minutes = Integer.parseInt(array_HMS1[1]),
                ActualDate_Seconds = Integer.parseInt(array_HMS1[2]);

        String []        array2 = EarlierDate.split(" "),
                array_YMD2 = array2[0].split("-"),
                array_HMS2 = array2[1].split(":");

        int EarlierDate_Years = Integer.parseInt(array_YMD2[0]),
                EarlierDate_Months = Integer.parseInt(array_YMD2[1]),
                EarlierDate_Days = Integer.parseInt(array_YMD2[2]),
                EarlierDate_Hours = Integer.parseInt(array_HMS2[0]),
                EarlierDate_Minutes = Integer.parseInt(array_HMS2[1]),
                EarlierDate_Seconds = Integer.parseInt(array_HMS2[2]);

        // Calendar months are zero-based, so a parsed month of 1 becomes 0. Both calendars use the
        // default time zone, so their millisecond values are directly comparable.
        Calendar calendar1 = new GregorianCalendar(ActualDate_Years, ActualDate_Months - 1, ActualDate_Days, ActualDate_Hours, ActualDate_Minutes, ActualDate_Seconds);

        long ActualDate_MiliSeconds = calendar1.getTimeInMillis();

        Calendar calendar2 = new GregorianCalendar(EarlierDate_Years, EarlierDate_Months - 1, EarlierDate_Days, EarlierDate_Hours, EarlierDate_Minutes, EarlierDate_Seconds);

        long EarlierDate_MiliSeconds = calendar2.getTimeInMillis();

        long Diference = ActualDate_MiliSeconds - EarlierDate_MiliSeconds;

        // a stored date in the future also counts as expired
        if( Diference >= 0 ){
            // 86400000 ms equals 24 × 60 × 60 × 1000. For example, a time stored one day earlier
            // at 10:00:00 gives 86399000 at 09:59:59 (returns false) and 86400000 at 10:00:00
            // (returns true).
            if(Diference>=86400000){
                return true;
            }else{
                return false;
            }
        }else {
            // A negative difference means the stored time is later than now, and that case also
            // returns true, so the video plays.
            return true;
        }
    }

}
