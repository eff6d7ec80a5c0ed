package com.dravitro.widget.scrolltimepicker;

/**
 * Manages the position of the items in a wheel, as well as their selection
 * index. Only the selected item and the items directly after and behind it in
 * the list are showed at the same time.
 *
 * This internal class keeps track of the item indexes, but is unaware of any
 * rendering.
 *
 */
class ScrollWheel {

    /**
     * The item indexes of the visible positions, in order. Position 1 holds
     * the selected item, position 0 the item above it and position 2 the item
     * below it.
     */
    final int[] positions = new int[3];

    /**
     * The index of the selected item.
     */
    int selected;

    /**
     * The value names used to render the items.
     */
    private String[] items = new String[0];

    /**
     * A listener to be notified after the wheel has shifted.
     */
    private ScrollSettledListener listener;

    /**
     * Set the current selection index.
     * @param index index of the new selection
     */
    public void setSelectedIndex(int index) {
        if (selected != index) {
            selected = wrapIndex(index);
            refresh();
        }
    }

    /**
     * Registers a scroll settle listener.
     * @param listener listener
     */
    public void setListener(ScrollSettledListener listener) {
        this.listener = listener;
    }

    /**
     * Sets all possible values of the selection, in wheel order.
     * @param items values
     */
    public void setItems(String[] items) {
        this.items = items;
        if (items.length <= selected) {
            selected = items.length - 1;
        }
        refresh();
    }

    /**
     * Gets the value name at the given index, wrapped around the item list.
     * @param index index of the item
     * @return the value name, or an empty string if there are no items
     */
    public String getItem(int index) {
        // wrapIndex returns 0 even with no items, so this check keeps items[0] from being read.
        return items.length > 0 ? items[wrapIndex(index)] : "";
    }

    /**
     * Shifts the wheel to the next item.
     */
    final void advance() {
        // The new bottom slot is computed from the old one before the shift overwrites it.
        int third = positions[2] + 1;
        if (third >= items.length) {
            third = 0;
        }
        System.arraycopy(positions, 1, positions, 0, 2);
        positions[2] = third;

        // The selection follows the middle slot, set before the listener runs so it sees the new
        // value.
        selected = positions[1];

        if (listener != null) {
            listener.onSettled();
        }
    }

    /**
     * Shifts the wheel to the previous item.
     */
    final void retreat() {
        int first = positions[0] - 1;
        if (first < 0) {
            first = items.length - 1;
        }
        System.arraycopy(positions, 0, positions, 1, 2);
        positions[0] = first;

        selected = positions[1];

        if (listener != null) {
            listener.onSettled();
        }
    }

    /**
     * (Re-)calculates the item indexes of all positions around the selection.
     */
    public void refresh() {
        for (int i = 0; i < positions.length; ++i) {
            // Fills the slots with selected-1, selected and selected+1. With 12 items and
            // selection 0, this gives 11, 0, 1.
            positions[i] = wrapIndex(selected - 1 + i);
        }
    }

    /**
     * Wraps an index for an item to be within the range of the items.
     * @param index index to wrap
     * @return wrapped index
     */
    private int wrapIndex(int index) {
        int length = items.length;
        // An empty list maps every index to 0, which also avoids a modulo by zero.
        if (length == 0) {
            return 0;
        } else if (index >= length) {
            // For example, 12 items and index 14 give 2.
            return (index - length) % length;
        } else if (index < 0) {
            // The outer modulo maps exact multiples to 0: with 12 items, -1 gives 11 and -12 gives
            // 0.
            return (length - (0 - index) % length) % length;
        } else {
            return index;
        }
    }
}
