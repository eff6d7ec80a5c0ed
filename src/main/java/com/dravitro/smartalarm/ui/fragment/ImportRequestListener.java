/*
 * Callback for a host activity that can import music; it fires when the import row is clicked.
 */
package com.dravitro.smartalarm.ui.fragment;

public interface ImportRequestListener {
    void onImportRequested();
}
