// Stand-in for the Android platform's hidden interface com.android.internal.util.Predicate, which
// Fresco 0.9.0 implements (AndroidPredicates) and android-all 35 no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
