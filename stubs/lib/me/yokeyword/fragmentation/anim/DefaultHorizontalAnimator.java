/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * The horizontal slide transition (drawn as none by this stand-in, see FragmentAnimator).
 */
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
}
