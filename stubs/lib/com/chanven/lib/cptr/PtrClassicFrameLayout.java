// Stand-in for CommonPullToRefresh's PtrClassicFrameLayout (com.chanven.lib.cptr), written from its callers
// (fragment/MessageListFragment, WebFragment2, CommonWebFragment; declared in their layouts): a PtrFrameLayout with
// the text header ("下拉刷新" / "释放立即刷新" / "正在刷新...").
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
