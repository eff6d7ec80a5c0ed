package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

/**
 * Interface for listening to events related to user selecting a {@link SleepRecord}.
 */
public interface RecordSelectionListener {
    /**
     * Callback method to be invoked when {@link SleepRecord} is selected.
     * @param record the selected {@code SleepRecord}.
     */
    public void onRecordSelected(SleepRecord record);
}
