// Stand-in for ImmersionBar's BarHide (com.gyf.barlibrary), written from its caller (fragment/PhotoPagerFragment):
// hide the status bar, or show the bars again.
package com.gyf.barlibrary;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_SHOW_BAR
}
