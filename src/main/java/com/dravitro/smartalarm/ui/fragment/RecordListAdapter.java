/*
 * Feeds the statistics overview list from an array of sleep records, one row per record, with the
 * row position doubling as the item id. Each row is inflated once and carries a
 * SleepRecordViewHolder in its tag; recycled rows reuse that holder and receive the adapter's
 * current maximum duration before binding. setRecords and setMaxDuration each replace their value
 * and then refresh the list, so callers that change both should set the maximum first.
 */
package com.dravitro.smartalarm.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.SleepRecord;

class RecordListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private SleepRecord[] records;

    private long maxDuration;

    public RecordListAdapter(Context context) {
        inflater = LayoutInflater.from(context);

        // Starting with an empty array keeps getCount at zero and getView uncalled until the first
        // load arrives.
        records = new SleepRecord[0];
    }

    public SleepRecord getRecord(int position) {
        // Returns null only while the array is empty; on a non-empty array, a position outside it
        // throws.
        return records.length == 0 ? null : records[position];
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
        notifyDataSetChanged();
    }

    public void setRecords(SleepRecord[] records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.length;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setRecords swaps in a differently ordered
        // array.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(view == null) {
            View inflated = inflater.inflate(R.layout.list_item_statistics_overview, parent, false);
            if(inflated != null) {
                inflated.setTag(new SleepRecordViewHolder(maxDuration, inflated));
                view = inflated;
            }
        }
        if(view != null) {
            SleepRecordViewHolder holder = (SleepRecordViewHolder) view.getTag();
            if(holder != null) {
                // Recycled rows keep their holder, so it gets the current maximum before binding.
                holder.maxDuration = maxDuration;
                holder.bind(view.getContext(), records[position]);
            }
        }

        return view;
    }

}
