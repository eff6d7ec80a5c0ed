/*
 * Callbacks a RecordServiceConnection makes when binding to RecordService connects or drops.
 */
package com.dravitro.smartalarm.app;

import java.util.EventListener;

public interface RecordServiceListener extends EventListener {

	void onConnected(RecordService service);

	void onDisconnected();
}
