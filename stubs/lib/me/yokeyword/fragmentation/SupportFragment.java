/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * SupportFragment holds the whole fragment API. Pages live on the back stack of the support FragmentManager that
 * holds them: start() adds the new page over this one in the same container and hides this one, pop() reverses the
 * top entry.
 */
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class SupportFragment extends Fragment {

    // startForResult bookkeeping, held by the started page
    private boolean mForResult;
    private int mRequestCode;
    private String mResultTargetTag;
    private int mResultCode = Activity.RESULT_CANCELED;
    private Bundle mResultData;

    private boolean mSupportVisible;

    // ---------------------------------------------------------------- start / pop

    /**
     * 启动新的Fragment: adds it over this one in the same container, hides this one and adds a back-stack entry.
     */
    public void start(SupportFragment toFragment) {
        addToStack(getFragmentManager(), getId(), this, toFragment);
    }

    /**
     * Launch modes are not used by any caller; every start is a standard one.
     */
    public void start(SupportFragment toFragment, int launchMode) {
        // launchMode is ignored here, unlike Fragmentation, where SINGLETOP and SINGLETASK may
        // reuse an existing instance instead of adding a new one.
        start(toFragment);
    }

    /**
     * Like start(); when toFragment is popped, this fragment's onFragmentResult runs with requestCode and the
     * result toFragment set (Activity.RESULT_CANCELED and null data if it set none).
     */
    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.mForResult = true;
        toFragment.mRequestCode = requestCode;
        toFragment.mResultTargetTag = getTag();
        toFragment.mResultCode = Activity.RESULT_CANCELED;
        toFragment.mResultData = null;
        start(toFragment);
    }

    /**
     * Pops this fragment, then starts toFragment over the one that was below it.
     */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        int containerId = getId();
        SupportFragment preFragment = getPreFragment();
        popStack(fm, fm.getBackStackEntryCount() - 1);
        addToStack(fm, containerId, preFragment, toFragment);
    }

    /**
     * Replaces whatever is in this fragment's container with toFragment.
     */
    public void replaceFragment(SupportFragment toFragment, boolean addToBack) {
        String tag = newTag(toFragment);
        FragmentTransaction ft = getFragmentManager().beginTransaction().replace(getId(), toFragment, tag);
        if (addToBack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Sets the result handed to the starter's onFragmentResult when this fragment is popped.
     */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /**
     * Called on the starter each time a fragment it started with startForResult leaves the stack.
     */
    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * Pops the top entry of the stack this fragment is in.
     */
    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            popStack(fm, fm.getBackStackEntryCount() - 1);
        }
    }

    /**
     * Pops every entry above the topmost fragment of the given class; that fragment goes too when
     * includeTargetFragment is true.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            Fragment f = fragmentAt(fm, i);
            if (f != null && f.getClass() == targetFragmentClass) {
                popStack(fm, includeTargetFragment ? i : i + 1);
                return;
            }
        }
    }

    /**
     * The fragment below this one in its stack, or null when this one is the bottom (or not on a stack).
     */
    public SupportFragment getPreFragment() {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        for (int i = fm.getBackStackEntryCount() - 1; i > 0; i--) {
            if (fragmentAt(fm, i) == this) {
                Fragment pre = fragmentAt(fm, i - 1);
                return pre instanceof SupportFragment ? (SupportFragment) pre : null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- child fragments (tabs)

    /**
     * Adds all fragments to this fragment's child FragmentManager in containerId, shows the one at showPosition
     * and hides the rest; no back-stack entry.
     */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            SupportFragment to = toFragments[i];
            ft.add(containerId, to, newTag(to));
            if (i != showPosition) {
                ft.hide(to);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows showFragment and hides hideFragment in the child FragmentManager.
     */
    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction().show(showFragment);
        if (hideFragment != null) {
            ft.hide(hideFragment);
        }
        ft.commitAllowingStateLoss();
    }

    // ---------------------------------------------------------------- hooks

    /**
     * Runs once after the view of this fragment exists (this stand-in draws no transition, so right after the
     * fragment's view is created and attached).
     */
    protected void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /** This fragment became visible to the user (resumed, not hidden, parent visible). */
    public void onSupportVisible() {
    }

    /** This fragment stopped being visible to the user. */
    public void onSupportInvisible() {
    }

    /**
     * Back key: return true to consume it. The activity asks the top fragment (its visible children first).
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    protected void hideSoftInput() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = getView() != null ? getView() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showSoftInput(final View view) {
        Activity activity = getActivity();
        if (activity == null || view == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    // ---------------------------------------------------------------- lifecycle

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        if (view == null) {
            return;
        }
        // posted so the transaction that added this fragment has finished
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() == view) {
                    onEnterAnimationEnd(savedInstanceState);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && isParentSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchSupportVisible(false);
        } else if (isResumed() && isParentSupportVisible()) {
            dispatchSupportVisible(true);
        }
    }

    private boolean isParentSupportVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        return parent instanceof SupportFragment ? ((SupportFragment) parent).mSupportVisible : !parent.isHidden();
    }

    /**
     * Sets this fragment's visibility and passes it on to the visible children, so a tab becomes visible again
     * when its host is uncovered.
     */
    private void dispatchSupportVisible(boolean visible) {
        if (mSupportVisible == visible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
            if (getActivity() instanceof SupportActivity) {
                ((SupportActivity) getActivity()).dispatchSupportVisible(this);
            }
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        for (Fragment child : addedFragments(getChildFragmentManager())) {
            if (child instanceof SupportFragment && !child.isHidden() && (!visible || child.isResumed())) {
                ((SupportFragment) child).dispatchSupportVisible(visible);
            }
        }
    }

    /** Back-key dispatch: visible children first, then this fragment. */
    boolean dispatchBackPressedSupport() {
        if (isAdded()) {
            for (Fragment child : addedFragments(getChildFragmentManager())) {
                if (child instanceof SupportFragment && !child.isHidden()
                        && ((SupportFragment) child).dispatchBackPressedSupport()) {
                    return true;
                }
            }
        }
        return onBackPressedSupport();
    }

    // ---------------------------------------------------------------- stack helpers (shared with SupportActivity)

    /** Each page gets a unique tag, which is also the name of the back-stack entry that added it. */
    static String newTag(Fragment fragment) {
        return fragment.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(fragment));
    }

    static void addToStack(FragmentManager fm, int containerId, Fragment from, Fragment to) {
        String tag = newTag(to);
        FragmentTransaction ft = fm.beginTransaction().add(containerId, to, tag);
        if (from != null) {
            ft.hide(from);
        }
        ft.addToBackStack(tag).commitAllowingStateLoss();
    }

    /** The fragment that back-stack entry index added. */
    static Fragment fragmentAt(FragmentManager fm, int index) {
        String name = fm.getBackStackEntryAt(index).getName();
        return name == null ? null : fm.findFragmentByTag(name);
    }

    /**
     * Pops entries until newCount remain, then hands each popped started-for-result page's result to its
     * starter. The page uncovered is shown again (onHiddenChanged), which makes it and its children visible.
     */
    static void popStack(FragmentManager fm, int newCount) {
        int count = fm.getBackStackEntryCount();
        if (newCount < 0 || newCount >= count) {
            return;
        }
        List<SupportFragment> popped = new ArrayList<>();
        for (int i = count - 1; i >= newCount; i--) {
            Fragment f = fragmentAt(fm, i);
            if (f instanceof SupportFragment) {
                popped.add((SupportFragment) f);
            }
        }
        fm.popBackStackImmediate(fm.getBackStackEntryAt(newCount).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        for (SupportFragment f : popped) {
            if (f.mForResult) {
                Fragment target = fm.findFragmentByTag(f.mResultTargetTag);
                if (target instanceof SupportFragment) {
                    ((SupportFragment) target).onFragmentResult(f.mRequestCode, f.mResultCode, f.mResultData);
                }
            }
        }
    }

    static List<Fragment> addedFragments(FragmentManager fm) {
        List<Fragment> added = new ArrayList<>();
        List<Fragment> all = fm.getFragments();
        if (all != null) {
            for (Fragment f : all) {
                if (f != null && f.isAdded()) {
                    added.add(f);
                }
            }
        }
        return added;
    }
}
