// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Fresco 1.3.0 (imagepipeline caches,
// AndroidPredicates) implements and calls as apply(T); the Android 35 framework no longer holds it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
