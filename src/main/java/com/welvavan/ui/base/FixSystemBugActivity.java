/*
 * Empty FragmentActivity subclass that adds no behaviour of its own.
 */
package com.welvavan.ui.base;

import android.support.v4.app.FragmentActivity;

public class FixSystemBugActivity extends FragmentActivity {
}
