/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * b_2 is the name the callers use for the fragment lifecycle callbacks an activity registers with
 * SupportActivity.registerFragmentLifecycleCallbacks; they fire for every c_2 of the activity, children included.
 */
package me.yokeyword.fragmentation.helper;

import android.os.Bundle;

import me.yokeyword.fragmentation.c_2;

public class b_2 {

    /** onFragmentCreated: the fragment's onCreate ran. */
    public void a(c_2 fragment, Bundle savedInstanceState) {
    }

    /** onFragmentResumed: the fragment's onResume ran. */
    public void a(c_2 fragment) {
    }

    /** onFragmentSupportVisible: the fragment became visible to the user (resume, tab shown, page above popped). */
    public void b(c_2 fragment) {
    }
}
