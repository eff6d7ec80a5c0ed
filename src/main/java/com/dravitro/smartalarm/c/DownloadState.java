/*
 * Declares four constants for a download's progress; they carry no data or behaviour.
 */
package com.dravitro.smartalarm.c;

public enum DownloadState {
	NONE,
	DOWNLOADING,
	DELETING,
	DOWNLOADED
}
