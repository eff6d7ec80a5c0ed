/*
 * Declares one method that writes state into a Bundle supplied by the caller.
 */
package com.dravitro.smartalarm.ui.widget;

import android.os.Bundle;

public interface StateSaver {

    void saveState(Bundle outState);
}
