/*
 * Ignores every record selection; the overview screen uses it whenever no real listener is
 * attached.
 */
package com.dravitro.smartalarm.ui.fragment;

import com.dravitro.smartalarm.provider.domain.SleepRecord;

final class EmptyRecordListener implements RecordSelectionListener {

    @Override
    public void onRecordSelected(SleepRecord record) {
    }

}
