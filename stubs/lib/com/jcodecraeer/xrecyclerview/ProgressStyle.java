// Stand-in for the XRecyclerView library's ProgressStyle (com.jcodecraeer.xrecyclerview), written from its callers
// (fragment/TodayOpenFragment.java, fragment/TomorrowTrailerFragment.java): only the style they pass.
package com.jcodecraeer.xrecyclerview;

public class ProgressStyle {
    public static final int BallSpinFadeLoader = 22;
}
