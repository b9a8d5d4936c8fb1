/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * The page transition an activity asks for in onCreateFragmentAnimator(). Transitions are cosmetic; this
 * stand-in draws none, so a started or popped page appears at once.
 */
package me.yokeyword.fragmentation.anim;

public class FragmentAnimator {
}
