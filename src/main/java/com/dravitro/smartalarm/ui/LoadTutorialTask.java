/*
 * Reads whether the tutorial was already seen and marks it seen in the same pass. It then gives
 * the old value to HomeActivity and starts loader 1. For example, on first launch the stored false
 * is returned and true is written, so later launches read true.
 */
package com.dravitro.smartalarm.ui;

import android.app.LoaderManager;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

class LoadTutorialTask extends AsyncTask<Void, Void, Boolean> {
    final HomeActivity activity;
    final LoaderManager loaderManager;
    private SharedPreferences preferences;

    LoadTutorialTask(HomeActivity activity, LoaderManager loaderManager) {
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean tutorialComplete = preferences.getBoolean("tutorial_complete", false);
        preferences.edit().putBoolean("tutorial_complete", true).commit();

        return tutorialComplete;
    }

    @Override
    protected void onPostExecute(final Boolean tutorialComplete) {
        activity.tutorialComplete = tutorialComplete;
        if (loaderManager != null) {
            loaderManager.initLoader(1, null, activity);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fetched here, on the main thread, because onPreExecute always runs before doInBackground
        // reads the field.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
