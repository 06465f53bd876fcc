/*
 * Runs a Task's execute on one shared background thread, then, through a Handler on the main
 * looper, dismisses the optional WaitDialog and calls the Callback on the UI thread. Because the
 * executor is static and single-threaded, tasks from every instance queue up and run one at a time
 * in the order excute was called. The callback field is read only when the posted runnable runs,
 * so setCallback takes effect as long as it happens before the task finishes.
 */
package com.valsavel.streamgenie.utils.iptv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valsavel.streamgenie.utils.WaitDialog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a task off the UI thread, then its callback on the UI thread.
 * Tasks run one after another, in the order they were started.
 */
public class Interlude {

    /**
     * Static, so one worker thread serves all Interlude instances for the life of the process.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;
    private final Task mTask;
    private Callback mCallback;

    public Interlude(Context context, Task task) {
        mContext = context;
        mTask = task;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void excute() {
        // The spinner is created and shown on the calling thread before the task is queued.
        final WaitDialog spinner = mTask.mShowSpinner ? new WaitDialog(mContext) : null;
        if (spinner != null)
            spinner.show();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception from execute ends this runnable before the post, so neither the
                // dismissal nor the callback happens.
                mTask.execute();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (spinner != null)
                            spinner.dismiss();
                        if (mCallback != null)
                            mCallback.onCompleted();
                    }
                });
            }
        });
    }

    public static abstract class Task {
        /**
         * Package-private and fixed at construction; excute reads it to decide on the spinner.
         */
        final boolean mShowSpinner;

        public Task(boolean showSpinner) {
            mShowSpinner = showSpinner;
        }

        public abstract void execute();
    }

    public interface Callback {
        void onCompleted();
    }
}
