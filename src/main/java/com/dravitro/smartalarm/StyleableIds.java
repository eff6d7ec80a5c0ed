package com.dravitro.smartalarm;

import com.dravitro.smartalarm.googleplay.paid.R;

/**
 * Attribute tables read by index. Each array must be sorted by attribute id; the ids are pinned in
 * public.xml in this order.
 */
public final class StyleableIds {
    /**
     * 0 label size, 1 label colour, 2 label background colour, 3 text padding.
     */
    public static final int[] Timeline = {R.attr.labelSize, R.attr.labelColor, R.attr.labelBackgroundColor, R.attr.textPadding};
}
