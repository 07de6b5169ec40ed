/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.android.ignite.framework.widget;

class EmptyHolder {
}
