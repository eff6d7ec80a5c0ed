/*
 * Deletes every sleep record, since a null selection and null arguments match all rows. It also
 * deletes the files under "noise", passing an empty keep list. The work runs off the main thread,
 * then a toast confirms it on the main thread. BaseActivity's debug menu starts it.
 */
package com.dravitro.smartalarm.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dravitro.smartalarm.provider.contract.SleepRecordTable;
import com.dravitro.smartalarm.util.FileUtils;
import com.dravitro.smartalarm.util.Lists;

class ClearStatisticsTask extends AsyncTask<Void, Void, Void> {
    final BaseActivity activity;

    ClearStatisticsTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        activity.getContentResolver().delete(SleepRecordTable.contentUri, null, null);
        FileUtils.deleteFilesExcept(activity.getApplicationContext(), "noise", Lists.newArrayList());

        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        Context context = activity.getApplicationContext();
        if (context != null) {
            Toast.makeText(context, "Statistics removed", Toast.LENGTH_LONG).show();
        }
    }
}
