/*
 * Declares a package-private class with no fields or methods.
 */
package com.dravitro.smartalarm.ui.widget;

class WidgetHelper {
}
