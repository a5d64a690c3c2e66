/*
 * Keeps the screen orientation fixed while background work runs. beginAsyncOperation locks it and
 * shows a progress dialog, and finishAsyncOperation unlocks it and dismisses that dialog.
 * AsyncLoaderDialog does the same locking around an AsyncTask and then, on the UI thread, passes
 * the result to a ResponseListener as either success or error.
 */
package com.zalnenor.app.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnenor.app.R;

public class AsyncLoadHelper {
    public static Dialog beginAsyncOperation(Activity activity){
       return beginAsyncOperation(activity, activity.getString(R.string.loading));
    }
    /**
     * Any orientation other than portrait, including undefined, is locked to landscape.
     */
    public static void lockOrientationChange(Activity activity){
        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    /**
     * Switches to sensor-driven rotation instead of restoring whatever orientation was requested
     * before locking.
     */
    public static void unlockOrientationChange(Activity activity){
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public static Dialog beginAsyncOperation(Activity activity, String loadingMessage){
        lockOrientationChange(activity);
       return ProgressDialog.show(activity, null, loadingMessage);
    }

    /**
     * Takes the dialog returned by beginAsyncOperation for the same activity.
     */
    public static void finishAsyncOperation(Dialog progressDialog, Activity activity){
        unlockOrientationChange(activity);
        progressDialog.dismiss();
    }

    /**
     * Subclasses fill success or error in doInBackground; an error that is null or empty counts as
     * success. The listener must not be null. The class shows no dialog itself and only locks
     * orientation.
     */
    public abstract static class AsyncLoaderDialog extends AsyncTask<Void, Void, Void>{
        private ResponseListener listener;
        protected String success;
        protected String error;
        private final Activity activity;
        public AsyncLoaderDialog(Activity activity, ResponseListener listener){
            super();
            this.activity = activity;
            this.listener = listener;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockOrientationChange(activity);
        }

        @Override
        protected abstract Void doInBackground(Void... params);

        @Override
        protected void onPostExecute(Void aVoid) {
            if(TextUtils.isEmpty(error))
                listener.onSuccess(success);
            else
                listener.onError(error);
            unlockOrientationChange(activity);
        }
    }

    public abstract static class ResponseListener{
        public abstract void onSuccess(String success);
        public abstract void onError(String error);
    }

    public abstract static class SuccessListener extends ResponseListener{
        private Context context;
        public SuccessListener(Context context){
            this.context = context;
        }

        @Override
        public void onError(String error) {
            ToastHelper.showErrorToast(context, error);
        }
    }
}
