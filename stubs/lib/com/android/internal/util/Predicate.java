// Stand-in for the hidden Android interface com.android.internal.util.Predicate, which Fresco 1.3.0 uses (for
// example to pick cache entries to remove) and the SDK 35 android-all jar lacks.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
