/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * The activity side: the root page goes on the back stack of getSupportFragmentManager() as its first entry,
 * the Back key goes to the top page first, and the registered lifecycle callbacks hear every SupportFragment of the
 * activity.
 */
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;
import me.yokeyword.fragmentation.helper.FragmentLifecycleCallbacks;

public class SupportActivity extends AppCompatActivity {

    private final List<FragmentLifecycleCallbacks> mLifecycleCallbacks = new ArrayList<>();
    private FragmentAnimator mFragmentAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The animator is created but never applied here, so pages change without a transition;
        // Fragmentation plays it when pages are started and popped.
        mFragmentAnimator = onCreateFragmentAnimator();
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle savedInstanceState) {
                if (f instanceof SupportFragment) {
                    for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mLifecycleCallbacks)) {
                        callbacks.onFragmentCreated((SupportFragment) f, savedInstanceState);
                    }
                }
            }

            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof SupportFragment) {
                    for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mLifecycleCallbacks)) {
                        callbacks.onFragmentResumed((SupportFragment) f);
                    }
                }
            }
        }, true);
    }

    /**
     * The page transition; override to choose another.
     */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    /**
     * Adds the root page to containerId as the first back-stack entry.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        SupportFragment.addToStack(getSupportFragmentManager(), containerId, null, toFragment);
    }

    /**
     * Callbacks for every SupportFragment of this activity, child fragments included.
     */
    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks callbacks) {
        mLifecycleCallbacks.add(callbacks);
    }

    void dispatchSupportVisible(SupportFragment fragment) {
        for (FragmentLifecycleCallbacks callbacks : new ArrayList<>(mLifecycleCallbacks)) {
            callbacks.onFragmentSupportVisible(fragment);
        }
    }

    /**
     * Back key: the top page (its visible children first) may consume it, otherwise onBackPressedSupport().
     */
    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.dispatchBackPressedSupport()) {
            return;
        }
        onBackPressedSupport();
    }

    /**
     * Pops a page while more than the root is on the stack, otherwise finishes.
     */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            pop();
        } else {
            finish();
        }
    }

    /**
     * Pops the top page of the activity's stack.
     */
    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        SupportFragment.popStack(fm, fm.getBackStackEntryCount() - 1);
    }

    /**
     * The top page of the activity's stack, or null when the stack is empty.
     */
    public SupportFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return null;
        }
        Fragment top = SupportFragment.fragmentAt(fm, count - 1);
        return top instanceof SupportFragment ? (SupportFragment) top : null;
    }
}
