/*
 * Exports the database on a background thread through DatabaseExporter. It then toasts the
 * resulting file path, or "Failure" when the exporter returns null. BaseActivity's debug menu
 * starts it.
 */
package com.dravitro.smartalarm.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dravitro.smartalarm.provider.DatabaseExporter;

import java.io.File;

class ExportStatisticsTask extends AsyncTask<Void, Void, File> {

    final BaseActivity activity;

    ExportStatisticsTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected File doInBackground(Void... params) {
        return DatabaseExporter.export(activity.getApplicationContext());
    }

    @Override
    protected void onPostExecute(final File result) {
        Context context = activity.getApplicationContext();
        if (context != null) {
            Toast.makeText(context, result != null ? "Statistics exported to " + result : "Failure", Toast.LENGTH_LONG).show();
        }
    }
}
