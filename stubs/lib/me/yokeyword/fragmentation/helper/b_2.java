/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * b_2 is the name the callers use for the fragment lifecycle callbacks an activity registers with
 * SupportActivity.registerFragmentLifecycleCallbacks; they fire for every SupportFragment of the activity, children included.
 */
package me.yokeyword.fragmentation.helper;

import android.os.Bundle;

import me.yokeyword.fragmentation.SupportFragment;

public class b_2 {

    /** onFragmentCreated: the fragment's onCreate ran. */
    public void a(SupportFragment fragment, Bundle savedInstanceState) {
    }

    /** onFragmentResumed: the fragment's onResume ran. */
    public void a(SupportFragment fragment) {
    }

    /** onFragmentSupportVisible: the fragment became visible to the user (resume, tab shown, page above popped). */
    public void b(SupportFragment fragment) {
    }
}
