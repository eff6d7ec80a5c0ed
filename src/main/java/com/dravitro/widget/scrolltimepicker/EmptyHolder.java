/*
 * Declares an empty final public class with no fields or methods.
 */
package com.dravitro.widget.scrolltimepicker;

final public class EmptyHolder {
}
