/*
 * Combiner for withLatestFrom that ignores the layout event and returns only the latest animating
 * flag.
 */
package com.zalletra.entity

import io.reactivex.functions.BiFunction

internal class LayoutObserverLatestFromCombiner : BiFunction<Any, Boolean, Boolean> {
    override fun apply(t1: Any, t2: Boolean): Boolean {
        return t2
    }
}
