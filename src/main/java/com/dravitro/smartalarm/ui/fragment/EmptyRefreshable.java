/*
 * Holds no state, so one instance can serve any number of callers.
 */
package com.dravitro.smartalarm.ui.fragment;

/**
 * Refreshable whose refresh does nothing, for places where no refresh is needed.
 */
final class EmptyRefreshable implements Refreshable {

	@Override
	public void refresh() {}
}
