package com.dravitro.widget.scrolltimepicker;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;

/**
 * Observes changes to the time format 12h/24h in android.
 *
 */
class TimeFormatObserver extends ContentObserver {

    /**
     * The parent view.
     */
    final ScrollTimePickerView view;
    private final Context context;

    /**
     * Constructor.
     * @param view ScrollTimePickerView
     * @param context context used to read the time format
     */
    public TimeFormatObserver(ScrollTimePickerView view, Context context) {
        // new Handler() binds to the constructing thread's looper, so onChange runs there and can
        // update the view.
        super(new Handler());
        this.view = view;
        // The context is kept because the 12h/24h setting is read again on every change.
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.d(null, "onChange(" + selfChange + ")");
        // set the view to the representation chosen in the content
        view.setIs24HourMode(DateFormat.is24HourFormat(context));
    }
}
