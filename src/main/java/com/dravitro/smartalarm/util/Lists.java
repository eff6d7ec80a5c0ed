/*
 * Creates an empty ArrayList whose element type is inferred at the call.
 */
package com.dravitro.smartalarm.util;

import java.util.ArrayList;

public final class Lists {
    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }
}
