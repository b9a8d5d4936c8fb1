/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * The fragment lifecycle callbacks an activity registers with SupportActivity.registerFragmentLifecycleCallbacks;
 * they fire for every SupportFragment of the activity, children included.
 */
package me.yokeyword.fragmentation.helper;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportFragment;

public class FragmentLifecycleCallbacks {

    /** The fragment's onCreate ran. */
    public void onFragmentCreated(SupportFragment fragment, Bundle savedInstanceState) {
    }

    /** The fragment's onResume ran. */
    public void onFragmentResumed(SupportFragment fragment) {
    }

    /** The fragment became visible to the user (resume, tab shown, page above popped). */
    public void onFragmentSupportVisible(SupportFragment fragment) {
    }
}
