/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dravitro.widget.scrolltimepicker;

class UnusedHolder {
}
