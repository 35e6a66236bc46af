/*
 * Orders pairs by their Double second value, largest first, ignoring the first.
 */
package com.priredor.musicalgearvault

class InventorySortedByDescendingComparator<T> : Comparator<Pair<T, Double>> {
    override fun compare(a: Pair<T, Double>, b: Pair<T, Double>): Int {
        return compareValues(b.second, a.second)
    }
}
