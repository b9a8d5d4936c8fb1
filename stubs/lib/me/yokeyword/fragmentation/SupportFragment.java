/*
 * Stand-in for the Fragmentation library (me.yokeyword.fragmentation), written from this project's callers.
 * The callers name the same fragment type both SupportFragment and c_2; the whole API is in c_2.
 */
package me.yokeyword.fragmentation;

public class SupportFragment extends c_2 {
}
