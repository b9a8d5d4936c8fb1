/*
 * Robolectric tests drive the empty view through its states and check the normal dialog's
 * callbacks. The first test builds a CustomEmptyView from an attribute set naming the three state
 * layouts and wraps a TextView as its content. It puts one retry listener on both error click
 * targets, then steps through loading, error, no-network and content, counting clicks. The second
 * test adds a Target fragment and opens dialogs through show(), which packs the arguments into a
 * Bundle and makes Target the target fragment. It clicks a button and idles the main looper so
 * each callback lands in Target.calls in order.
 */
package com.evrelio.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.evrelio.android.app.dialog.DialogFragmentListener;
import com.evrelio.android.app.dialog.NormalDialogFragment;
import com.evrelio.android.app.loadretry.BaseEmptyView;
import com.evrelio.android.app.loadretry.CustomEmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The shared UI base: the empty view's states and retry, and NormalDialogFragment's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class UiBaseTest {

    /**
     * Counts clicks on either error target; the test expects 1 and then 2 because both targets
     * share one listener.
     */
    private int retries;

    @Test
    public void emptyViewSwitchesStatesAndRetries() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The layout references come in as XML attributes, the way the view would read them when
        // inflated from a layout file.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emptyLayout, "@layout/default_empty")
                .addAttribute(R.attr.errorLayout, "@layout/default_error")
                .addAttribute(R.attr.loadingLayout, "@layout/default_loading")
                .build();
        BaseEmptyView emptyView = new CustomEmptyView(activity, attrs);
        TextView content = new TextView(activity);
        // This TextView serves as the content: it is visible before any show call, hidden by
        // showLoading and visible again after showContent.
        emptyView.addView(content);
        // Wired as BaseFragment.initEmptyViewUI does.
        View.OnClickListener retry = v -> retries++;
        emptyView.findViewById(R.id.emptyView_errorText).setOnClickListener(retry);
        emptyView.findViewById(R.id.emptyView_nonetwork_error).setOnClickListener(retry);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, emptyView.getErrorView().getVisibility());

        emptyView.showLoading();
        assertEquals(View.VISIBLE, emptyView.getLoadingView().getVisibility());
        assertEquals(View.GONE, content.getVisibility());

        // showError hides loading and shows the error view with the request-error panel visible
        // and the no-network panel gone; showNoNetwork later swaps those two panels.
        emptyView.showError();
        assertEquals(View.GONE, emptyView.getLoadingView().getVisibility());
        assertEquals(View.VISIBLE, emptyView.getErrorView().getVisibility());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.rel_request_error).getVisibility());
        assertEquals(View.GONE, emptyView.findViewById(R.id.rel_request_no_network).getVisibility());
        emptyView.findViewById(R.id.emptyView_errorText).performClick();
        assertEquals(1, retries);

        emptyView.showNoNetwork();
        assertEquals(View.GONE, emptyView.findViewById(R.id.rel_request_error).getVisibility());
        assertEquals(View.VISIBLE, emptyView.findViewById(R.id.rel_request_no_network).getVisibility());
        emptyView.findViewById(R.id.emptyView_nonetwork_error).performClick();
        assertEquals(2, retries);

        emptyView.showContent();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, emptyView.getErrorView().getVisibility());
        assertEquals(View.GONE, emptyView.getLoadingView().getVisibility());
        assertEquals(View.GONE, emptyView.getEmptyView().getVisibility());
    }

    @Test
    public void normalDialogCallsBackTargetWithFlag() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Target target = new Target();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();

        // Two buttons, request code unrelated to the flag.
        NormalDialogFragment dialog = show(activity, target, 1, "更新", null);
        assertEquals("更新", ((TextView) dialog.getDialog().findViewById(R.id.dialog_normal_ok)).getText().toString());
        dialog.getDialog().findViewById(R.id.dialog_normal_ok).performClick();
        // Idling the main looper runs any work the click posted, such as the callback or the
        // dismissal, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok 1", target.calls.get(0));
        // The "dialog" tag is no longer in the manager, so clicking OK also dismissed the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));

        // Single button ("" OK text) that cannot be backed out of.
        dialog = show(activity, target, 2, "", false);
        // Empty OK text hides the OK button and leaves only cancel, and passing false for
        // back-cancel makes the dialog non-cancelable.
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.dialog_normal_ok).getVisibility());
        assertFalse(dialog.isCancelable());
        dialog.getDialog().findViewById(R.id.dialog_normal_cancle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancle 2", target.calls.get(1));
        // Each click gave exactly one callback, and it carried the bundle's flag (1, then 2)
        // rather than the request code 0 given to setTargetFragment.
        assertEquals(2, target.calls.size());
    }

    private NormalDialogFragment show(FragmentActivity activity, Fragment target, int flag, String ok, Boolean canBack) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_DIALOG_FLAG", flag);
        bundle.putString("KEY_DIALOG_TITLE", "标题");
        bundle.putString("KEY_DIALOG_CONTENT", "内容");
        bundle.putString("KEY_DIALOG_BUTTON_CANCLE", "取消");
        bundle.putString("KEY_DIALOG_BUTTON_OK", ok);
        // A null canBack leaves the key out, so the first dialog runs with whatever default the
        // dialog applies.
        if (canBack != null) {
            bundle.putBoolean("KEY_DIALOG_CAN_BACK_CANCLE", canBack);
        }
        NormalDialogFragment dialog = (NormalDialogFragment) Fragment.instantiate(activity, NormalDialogFragment.class.getName(), bundle);
        dialog.setTargetFragment(target, 0);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // Running the pending transactions and then idling makes sure getDialog() is non-null when
        // the caller gets the fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Records each callback as "ok N" or "cancle N", in call order, so the assertions can check
     * both the kind and the flag.
     */
    public static class Target extends Fragment implements DialogFragmentListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onDialogFragmentOk(int flag) {
            calls.add("ok " + flag);
        }

        @Override
        public void onDialogFragmentCancle(int flag) {
            calls.add("cancle " + flag);
        }
    }
}
