/*
 * Shows every SleepModeType in declaration order, one row each, bound through a
 * SleepModeTypeViewHolder. A position is an index into that fixed array and also serves as the
 * item id; indexOfMode maps a type back to its position.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravitro.smartalarm.c.SleepModeType;
import com.dravitro.smartalarm.googleplay.paid.R;

class SleepModeTypeAdapter extends BaseAdapter {

    private static final SleepModeType[] MODES = SleepModeType.values();

    private final LayoutInflater inflater;

    SleepModeTypeAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Linear search that returns -1 when the mode is absent, e.g. for null.
     */
    public int indexOfMode(final SleepModeType mode) {
        int result = -1;
        for(int i = 0; i < MODES.length; i++) {
            if (MODES[i] == mode) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Position must be between 0 and getCount() - 1, or the array access throws.
     */
    public SleepModeType modeAt(final int position) {
        return MODES[position];
    }

    @Override
    public int getCount() {
        return MODES.length;
    }

    @Override
    public Object getItem(final int position) {
        return modeAt(position);
    }

    /**
     * Ids are positions, and they are stable because the array never changes.
     */
    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * Reuses convertView and its holder when one is given. A new row is inflated without attaching
     * it to parent, and its holder is stored as the view's tag for reuse.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_sleep_mode_type, parent, false);
            if (view != null) {
                view.setTag(new SleepModeTypeViewHolder(view));
            }
        }

        if (view != null) {
            final SleepModeTypeViewHolder viewHolder = (SleepModeTypeViewHolder) view.getTag();
            viewHolder.bind(MODES[position]);
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


}
