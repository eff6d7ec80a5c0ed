/*
 * Accepts a file name only when it is not in the given list, matched exactly with equals.
 */
package com.dravitro.smartalarm.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

final class ExcludeNamesFilter implements FilenameFilter {
    final ArrayList excludedNames;

    ExcludeNamesFilter(ArrayList excludedNames) {
        this.excludedNames = excludedNames;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return !excludedNames.contains(filename);
    }
}
