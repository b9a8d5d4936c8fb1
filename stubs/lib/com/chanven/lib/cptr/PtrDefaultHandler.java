// Stand-in for CommonPullToRefresh's PtrDefaultHandler (com.chanven.lib.cptr), written from its callers
// (fragment/MessageListFragment, WebFragment2, CommonWebFragment): the pull-down callback of a PtrFrameLayout.
package com.chanven.lib.cptr;

import android.view.View;

public abstract class PtrDefaultHandler {

    /** A pull may start only while the content is scrolled to its top. */
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content == null || !content.canScrollVertically(-1);
    }

    /** Called when a pull-down is released far enough; the caller reloads and then calls refreshComplete(). */
    public abstract void onRefreshBegin(PtrFrameLayout frame);
}
