/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dravitro.smartalarm.ui.fragment;

class EmptyPlaceholder {
}
