/*
 * Pairs each watch face with its page layout, so the order of the constants sets both the page
 * order and the stored values. The alarm field is mutable shared state, because each constant is a
 * single instance for the whole process.
 */
package com.dravitro.smartalarm.c;

import com.dravitro.smartalarm.googleplay.paid.R;
import com.dravitro.smartalarm.provider.domain.Alarm;

/**
 * Watch faces of the clock pager. Stored as its ordinal, which is also the page position.
 */
public enum ClockStyle {
	ANALOG(R.layout.page_watch_analog),
	DIGITAL(R.layout.page_watch_digital);

	/**
	 * The alarm the page of this style was last built for.
	 */
	public Alarm alarm;

	private final int layoutId;

	ClockStyle(int layoutId) {
		this.layoutId = layoutId;
	}

	public int getLayoutId() {
		return layoutId;
	}
}
