/*
 * Static helpers and mutable global state shared across the app: screen and banner sizes, player
 * and cache flags, view animations, list measuring and resizing, swipe detection, a short
 * recent-entries file under external storage, cache deletion, and device and app queries.
 * DEVICE_WIDTH, DEVICE_HEIGHT and BANNER_HEIGHT must be set before the auto-size methods run;
 * BANNER_HEIGHT is filled asynchronously by getViewSizes. The two vertical padding animations
 * share the status and start fields, so only one should run at a time. getTouchDirection keeps the
 * touch-down point in static fields between the DOWN and UP events.
 */
package com.valsavel.streamgenie.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valsavel.streamgenie.R;
import com.valsavel.streamgenie.utils.iptv.Interlude;
import com.valsavel.streamgenie.utils.kodi.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    /**
     * Both start at 0; until a caller stores the real screen size, any non-empty list passes the
     * size test in the auto-size methods.
     */
    public static int DEVICE_WIDTH = 0;
    public static int DEVICE_HEIGHT = 0;
    public static float LIST_IMAGE_RATE = 1.6f;
    public static int BANNER_HEIGHT = 0;
    public static String MacAddress = "";
    public static String DeviceID = "";

    public static int Player_Option = 1;
    public static boolean IPTV_CACHE = false;
    public static boolean KODI_CACHE = false;
    public static boolean APPS_CACHE = false;
    public static boolean GAME_CACHE = false;

    /**
     * Duration in milliseconds for every animation here; for the vertical padding loops it is the
     * total time budget, split into per-pixel steps.
     */
    public static int AnimationDuration = 350;
    /**
     * status is the run flag for the vertical padding threads: the caller must set it true before
     * starting one, and the thread clears it once the target is passed. start holds the current
     * padding and is written from both the caller's thread and the UI thread.
     */
    public static boolean status = false;
    public static float start = 0;

    public static String USED_KODIBUID_TXT_FILENAME = "kodi.txt";
    public static String USED_APPS_TXT_FILENAME = "apps.txt";
    public static String USED_IPTV_TXT_FILENAME = "iptv.txt";
    public static String FAVORITE_TXT_FILENAME = "favorite.txt";


    /**
     * A null context is ignored silently, so the message is simply not shown.
     */
    public static void Toast(Context context, String str) {
        if(context != null) {
                Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * s and e hold x at index 0 and y at index 1; TranslateAnimation treats them as pixel offsets
     * from the view's current position, not screen coordinates.
     */
    public static void setMoveAnim(int[] s, int[] e, final View target) {
        final int dst_x = e[0];
        final int dst_y = e[1];
        final int src_x = s[0];
        final int src_y = s[1];

        Animation mTranslateAnimation = new TranslateAnimation(src_x, dst_x,
                src_y, dst_y);
        mTranslateAnimation.setDuration(AnimationDuration);

        AnimationSet mAnimationSet = new AnimationSet(true);
        // Fill-after keeps the view drawn at its end offset, but its layout position and touch
        // area stay where they were.
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mTranslateAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        target.startAnimation(mAnimationSet);
    }


    /**
     * The body is identical to setMoveAnim and moves along both axes, whatever the name suggests.
     */
    public static void setHorizontalMoveAnim(int[] s, int[] e, final View target) {
        final int dst_x = e[0];
        final int dst_y = e[1];
        final int src_x = s[0];
        final int src_y = s[1];

        Animation mTranslateAnimation = new TranslateAnimation(src_x, dst_x,
                src_y, dst_y);
        mTranslateAnimation.setDuration(AnimationDuration);

        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mTranslateAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        target.startAnimation(mAnimationSet);
    }

    /**
     * Lowers the target's top padding by one pixel per step, from s down to e, on the UI thread,
     * driven by a background thread. Nothing happens unless status was already true.
     */
    public static void setVerticalMoveAnim(float s, final float e, final View target, final Activity context) {

        // Splits AnimationDuration across the pixel distance. For example, s=300 and e=100 give
        // (int)(350/200)=1 ms per step, and s=110 and e=100 give 35 ms. Math.max keeps the divisor
        // at least 1 when s equals e.
        final int time_step = (int)(AnimationDuration/ Math.max(1.0f, Math.abs(s - e)));
        start = s;

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(status) {
                    // Posting is asynchronous, so the loop may queue several runnables before
                    // status clears; the extra ones find start below e and only clear status
                    // again.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With s=300 and e=100, paddings 300 down to 100 are applied, then
                            // start becomes 99 and the next runnable stops the loop.
                            if(start >= e) {
                                target.setPadding(0, (int)start, 0, 0);
                                start -= 1.0f;
                            }
                            else
                                status = false;
                        }
                    });
                    try {
                        // time_step truncates to 0 once the distance exceeds 350 pixels; the 1 ms
                        // floor keeps the loop from spinning without a pause.
                        if(time_step == 0)
                            Thread.sleep(1);
                        else
                            Thread.sleep(time_step);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        mThread.start();
    }

    /**
     * Mirror of setVerticalMoveAnim: it raises the top padding from s up to e, with the same step
     * timing and the same reliance on status.
     */
    public static void setVerticalMoveDownAnim(float s, final float e, final View target, final Activity context) {
        final int time_step = (int)(AnimationDuration/ Math.max(1.0f, Math.abs(s - e)));
        start = s;

        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while(status) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(start <= e) {
                                target.setPadding(0, (int)start, 0, 0);
                                start += 1.0f;
                            }
                            else
                                status = false;
                        }
                    });
                    try {
                        if(time_step == 0)
                            Thread.sleep(1);
                        else
                            Thread.sleep(time_step);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        mThread.start();
    }

    public static void setZoomAnim(final View target, float scaleX, float scaleY) {
        // The pivot sits at 85% of the width and 50% of the height, so the view grows or shrinks
        // mostly toward its left side.
        Animation mScaleAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f);

        mScaleAnimation.setDuration(AnimationDuration);

        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mScaleAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        target.startAnimation(mAnimationSet);
    }

    public static void setZoomAnimForCenter(final View target, Float scaleX, Float scaleY) {
        // Same as setZoomAnim but pivoting on the exact centre, so the view scales evenly on all
        // sides.
        Animation mScaleAnimation = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        mScaleAnimation.setDuration(AnimationDuration);

        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mScaleAnimation);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        target.startAnimation(mAnimationSet);
    }

    /**
     * An UNSPECIFIED spec with size 0 lets each item report its natural size with no parent
     * constraint.
     */
    private static final int UNBOUNDED = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

    /**
     * Sums the natural widths of the first nLength adapter views. nLength must not exceed the
     * adapter's count. A fresh view is inflated for each item because convertView is null.
     */
    public static int getItemWidthOfListView(AdapterView listView, int nLength)
    {
        int grossWidth = 0;
        for (int i = 0; i < nLength; i++)
        {
            View childView = listView.getAdapter().getView(i, null, listView);

            childView.measure(
                    UNBOUNDED,
                    UNBOUNDED);
            grossWidth += childView.getMeasuredWidth();
        }
        return grossWidth;
    }

    /**
     * Height counterpart of getItemWidthOfListView, with the same nLength limit.
     */
    public static int getItemHeightofListView(AdapterView listView, int nLength)
    {
        int grossHeight = 0;
        for (int i = 0; i < nLength; i++)
        {
            View childView = listView.getAdapter().getView(i, null, listView);

            childView.measure(
                    UNBOUNDED,
                    UNBOUNDED);
            grossHeight += childView.getMeasuredHeight();
        }
        return grossHeight;
    }

    /**
     * When the items' total natural height reaches DEVICE_HEIGHT, the view is stretched to that
     * height and given a negative bottom margin. For example, DEVICE_HEIGHT 1080, total 1500 and
     * BANNER_HEIGHT 300 give a margin of 1080-1500-300 = -720. A shorter list leaves the layout
     * untouched. The view must sit in a RelativeLayout, or the cast throws.
     */
    public static void autoSetHeightOfListView(AdapterView listView)
    {
        Adapter la = listView.getAdapter();
        int totalHeight = 0;
        for (int i=0; i<la.getCount(); i++)
        {
            View listItem = la.getView(i, null, listView);
            listItem.measure(UNBOUNDED,
                    UNBOUNDED);
            totalHeight += listItem.getMeasuredHeight();
        }
        if(totalHeight >= DEVICE_HEIGHT)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams();
            params.height = totalHeight;
            params.bottomMargin = DEVICE_HEIGHT - totalHeight - BANNER_HEIGHT;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    /**
     * Horizontal counterpart for a view inside a LinearLayout. For example, DEVICE_WIDTH 1920 and
     * a total of 2400 give width 2400 and rightMargin -480. Narrower content is left alone.
     */
    public static void autoSetWidthOfListView(AdapterView listView)
    {
        Adapter la = listView.getAdapter();
        int totalWidth = 0;
        for (int i=0; i<la.getCount(); i++)
        {
            View   listItem = la.getView(i, null, listView);
            listItem.measure(UNBOUNDED,
                    UNBOUNDED);
            totalWidth += listItem.getMeasuredWidth();
        }
        if(totalWidth >= DEVICE_WIDTH)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams )listView.getLayoutParams();
            params.width = totalWidth;
            params.rightMargin = DEVICE_WIDTH - totalWidth;
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    // The returned array is filled in later, once the view has been laid out.
    public static int[] getViewSizes(final View view) {
        final int size[] = new int[2];

        view.post(new Runnable() {
            @Override
            public void run() {
                size[0] = view.getWidth();
                size[1] = view.getHeight();
                // Side effect: the banner height becomes the view's height plus 250, so a
                // 200-pixel view gives 450. Until this runnable runs, both BANNER_HEIGHT and the
                // returned array keep their old or zero values.
                BANNER_HEIGHT = size[1] + 250;
            }
        });
        return size;
    }

    /**
     * Detection relies only on whether the lookup throws NameNotFoundException; the package info
     * that is fetched is discarded, so the flag does not affect the result.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean isInstalled = false;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);

            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }

        return isInstalled;
    }

    public static int convertDpToPixels(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The int cast truncates instead of rounding: 10 dp at density 1.5 gives 15, but 1 dp at
        // density 0.75 gives 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static int convertSpToPixels(float sp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the user's font-size setting as well as density, and truncates the same way as
        // convertDpToPixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
    }

    public static void exitMediaPlayer(Context context) {
        if(context != null) {

            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // killBackgroundProcesses affects only background processes of that package and needs
            // the KILL_BACKGROUND_PROCESSES permission.
            manager.killBackgroundProcesses(Util.MEDIA_PLAYER_PACKAGE);
        }
    }

    // Touch-down position is kept between calls so the swipe on release can be measured from it.
    static float x1 = 0, x2 = 0, y1 = 0, y2 = 0;
    /**
     * Returns an empty string for ACTION_DOWN and for every other action; only ACTION_UP yields a
     * direction. For example, down at (100,100) and up at (160,130) give dx 60 and dy 30, so the
     * result is "right". Ties, including no movement, fall to the vertical branch, so zero
     * movement gives "up".
     */
    public static String getTouchDirection(MotionEvent event)
    {
        String direction = "";
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                y2 = event.getY();
                float dx = x2-x1;
                float dy = y2-y1;

                if(Math.abs(dx) > Math.abs(dy))
                    direction = dx > 0 ? "right": "left";
                else
                    direction = dy > 0 ? "down" : "up";
                break;
        }
        return direction;
    }

    /**
     * Rewrites a recent-entries file with the new line at the top, inside an Interlude task. For
     * example, an existing list A,B,C with line B becomes B,A,C. A missing file raises
     * FileNotFoundException, which the IOException handler catches, so the result is just the new
     * line.
     */
    public static void writeFavoriteTxtList(final String filename, final String line, final Context ctx) {
        final String package_id = ctx.getApplicationContext().getPackageName();

        Interlude loading = new Interlude(ctx, new Interlude.Task(false) {
            @Override
            public void execute() {
                List<String> mDataList = new ArrayList<>();
                // The folder is created first so that FileWriter can create the file inside it.
                File dataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + package_id + "/");
                if(!dataFolder.exists())
                    dataFolder.mkdirs();
                File listFile =new File(Environment.getExternalStorageDirectory() + "/Android/data/" + package_id + "/" + filename);
                try {
                    BufferedReader br = new BufferedReader(new FileReader(listFile));
                    String     local = "";
                    while ((local = br.readLine()) != null){
                        mDataList.add(local);
                    }
                    br.close();

                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                try {
                    // The old file is removed before the new one is written, so an error between
                    // these steps leaves no file at all.
                    if(listFile.exists())
                        listFile.delete();

                    FileWriter writer = new FileWriter(listFile);
                    List<String> mOutDataList = new ArrayList<>();
                    mOutDataList.add(line);

                    // Keep the new entry first, followed by up to nine earlier ones without duplicates.
                    for(int i = 0; i < mDataList.size(); i ++) {
                        // The i < 9 limit counts positions in the old list, not entries kept, so
                        // the file never grows beyond ten lines.
                        if(i < 9 && !mOutDataList.contains(mDataList.get(i))) {
                            mOutDataList.add(mDataList.get(i));
                        }
                    }

                    // Every entry, including the last, ends with a newline, which readLine
                    // tolerates on the next read.
                    String sBody = "";
                    for(int i = 0; i < mOutDataList.size(); i ++) {
                        sBody += mOutDataList.get(i) + "\n";
                    }

                    writer.append(sBody);
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        loading.setCallback(new Interlude.Callback() {
            @Override
            public void onCompleted() {

            }
        });
        loading.excute();
    }

    /**
     * Removes the named file inside an Interlude task; if the file does not exist, nothing is
     * deleted, though the data folder is still created.
     */
    public static void deleteFavoriteTxtList(final String filename, final Context ctx) {
        final String package_id = ctx.getApplicationContext().getPackageName();

        Interlude loading = new Interlude(ctx, new Interlude.Task(false) {
            @Override
            public void execute() {
                List<String> mDataList = new ArrayList<>();
                File dataFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + package_id + "/");
                if(!dataFolder.exists())
                    dataFolder.mkdirs();
                File listFile =new File(Environment.getExternalStorageDirectory() + "/Android/data/" + package_id + "/" + filename);
                if(listFile.exists())
                    listFile.delete();
            }
        });
        loading.setCallback(new Interlude.Callback() {
            @Override
            public void onCompleted() {

            }
        });
        loading.excute();
    }

    public static boolean isAndroidTV(Context mContext){
        UiModeManager uiModeManager = (UiModeManager) mContext.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television; other large screens report other
        // mode types.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION){
            return true;
        }
        else{
            return false;
        }
    }

    public static boolean isLargeThanTablet(Context mContext){
        // The value comes from the isTablet boolean resource, so its result depends on the
        // resource qualifiers that match the current configuration.
        boolean tabletSize = mContext.getResources().getBoolean(R.bool.isTablet);

        if (tabletSize) {
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Any exception during deletion is swallowed, so callers get no signal of failure.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Recursively deletes children before their parent and stops at the first failure, returning
     * false and leaving the tree partly deleted. A null path, or one that is neither a file nor a
     * directory, returns false. When called from deleteCache it also tries to remove the cache
     * directory itself.
     */
    public static boolean deleteDir(File dir) {
        if (dir!= null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // labelRes is 0 when the label was set as a literal string rather than a resource, so the
        // non-localised label is used instead.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }
}
