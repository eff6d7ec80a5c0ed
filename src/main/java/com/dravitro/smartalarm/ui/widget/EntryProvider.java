/*
 * Turns a wrapped item into an optional extra row, and resets its own state before each pass.
 */
package com.dravitro.smartalarm.ui.widget;

public interface EntryProvider {

    AdapterEntry toEntry(Object wrappedEntry);

    void clearEntries();

}
