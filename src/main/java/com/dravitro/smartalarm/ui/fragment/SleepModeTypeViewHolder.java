/*
 * Caches the three views of a sleep mode row, so the lookups and font setup happen once per
 * inflated row. bind then fills them for whichever SleepModeType the row currently shows.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.ui.widget.SleepModeTypeView;
import com.dravitro.smartalarm.util.FontUtils;

class SleepModeTypeViewHolder {

    SleepModeTypeView typeView;
    TextView titleView;
    TextView descriptionView;

    /**
     * Typefaces are applied here, once per row, rather than on each bind.
     */
    public SleepModeTypeViewHolder(final View view) {
        this.typeView = (SleepModeTypeView) view.findViewById(R.id.sleep_mode_type);
        this.titleView = (TextView) view.findViewById(R.id.sleep_mode_type_title);
        this.descriptionView = (TextView) view.findViewById(R.id.sleep_mode_type_description);
        FontUtils.applyTypeface(titleView, Typeface.NORMAL);
        FontUtils.applyTypeface(descriptionView, Typeface.NORMAL);
    }

    /**
     * Called on every getView, reused rows included, so all three views are overwritten each time.
     */
    public void bind(final SleepModeType mode) {
        typeView.setSleepModeType(mode);
        titleView.setText(mode.getTitle());
        descriptionView.setText(mode.getDescription());
    }
}
