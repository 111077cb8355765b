package com.renleren.common.extensions

/**
 * Fills the edit table row by row, keeping only two rows, so memory grows with t.length only.
 * Example: "kitten" and "sitting" give 3.
 */
fun levenshteinDistance(s: String, t: String): Int {
    // Equal strings return before any array is allocated.
    if (s == t) return 0
    // With one side empty, every character of the other must be inserted or deleted.
    if (s.isEmpty()) return t.length
    if (t.isEmpty()) return s.length

    // create two work vectors of integer distances
    // initialize v0 (the previous row of distances)
    // this row is A[0][i]: edit distance for an empty s
    // the distance is just the number of characters to delete from t
    val v0 = IntArray(t.length + 1)
    for (i in v0.indices) v0[i] = i

    val v1 = IntArray(t.length + 1)
    for (i in s.indices) {
        // calculate v1 (current row distances) from the previous row v0
        // first element of v1 is A[i+1][0]
        //   edit distance is delete (i+1) chars from s to match empty t
        v1[0] = i + 1

        // use formula to fill in the rest of the row
        for (j in t.indices) {
            // Matching characters carry the diagonal cost through unchanged.
            val cost = if (s[i] == t[j]) 0 else 1
            v1[j + 1] = minOf(
                    v1[j] + 1,  // Cost of insertion
                    v0[j + 1] + 1,  // Cost of removal
                    v0[j] + cost)  // Cost of substitution
        }

        // Copies the finished row into v0 so the next i reads it as the previous row while v1 is
        // overwritten.
        run {
            var j = 0
            while (j <= t.length) {
                v0[j] = v1[j]
                j++
            }
        }
    }

    // After the last i, v1 holds the row for all of s, and its last cell is the full distance.
    val distance = v1[t.length]
    println(distance)
    return distance
}

/**
 * Computes the Levenshtein distance between [lhs] and [rhs], returning -1 if it is greater than [threshold].
 *
 * @param lhs String
 * @param rhs String
 * @return result distance
 */
@Throws(IllegalArgumentException::class)
fun levenshteinDistance(lhs: CharSequence?, rhs: CharSequence?, threshold: Int): Int {
    if (lhs == null || rhs == null) {
        throw IllegalArgumentException("Strings must not be null")
    }
    if (threshold < 0) {
        throw IllegalArgumentException("Threshold must not be negative")
    }

    /*
       This implementation only computes the distance if it's less than or equal to the
       threshold value, returning -1 if it's greater.  The advantage is performance: unbounded
       distance is O(nm), but a bound of k allows us to reduce it to O(km) time by only
       computing a diagonal stripe of width 2k + 1 of the cost table.
       It is also possible to use this to compute the unbounded Levenshtein distance by starting
       the threshold at 1 and doubling each time until the distance is found; this is O(dm), where
       d is the distance.

       One subtlety comes from needing to ignore entries on the border of our stripe
       eg.
       p[] = |#|#|#|*
       d[] =  *|#|#|#|
       We must ignore the entry to the left of the leftmost member
       We must ignore the entry above the rightmost member

       Another subtlety comes from our stripe running off the matrix if the strings aren't
       of the same size.  Since string s is always swapped to be the shorter of the two,
       the stripe will always run off to the upper right instead of the lower left of the matrix.

       As a concrete example, suppose s is of length 5, t is of length 7, and our threshold is 1.
       In this case we're going to walk a stripe of length 3.  The matrix would look like so:

        1 2 3 4 5
       1 |#|#| | | |
       2 |#|#|#| | |
       3 | |#|#|#| |
       4 | | |#|#|#|
       5 | | | |#|#|
       6 | | | | |#|
       7 | | | | | |

       Note how the stripe leads off the table as there is no possible way to turn a string of length 5
       into one of length 7 in edit distance of 1.

       Additionally, this implementation decreases memory usage by using two
       single-dimensional arrays and swapping them back and forth instead of allocating
       an entire n by m matrix.  This requires a few minor changes, such as immediately returning
       when it's detected that the stripe has run off the matrix and initially filling the arrays with
       large values so that entries we don't compute are ignored.
    */

    var sLength = lhs.length // s
    var tLength = rhs.length // t

    var p: IntArray // 'previous' cost array, horizontally
    var d: IntArray // cost array, horizontally

    // “s” must be the shorter
    val (s, t) = if (sLength > tLength) Pair(rhs, lhs).also { sLength = it.first.length; tLength = it.second.length }
    else Pair(lhs, rhs)


    // if t is empty return -1 if s length > threshold else s length
    if (tLength == 0) return if (sLength > threshold) -1 else sLength
    // if s is empty return -1 if t length > threshold else t length
    if (sLength == 0) return if (tLength > threshold) -1 else tLength

    // if the difference between strings lengths is greater than threshold, return -1
    if (Math.abs(sLength - tLength) > threshold) {
        return -1
    }

    // initialize the top array
    val _m = Math.min(sLength, threshold)
    // Row 0 costs i only inside the stripe; cells past min(sLength, threshold) hold MAX_VALUE so
    // they never count as reachable. Example: sLength 5, threshold 1 gives [0, 1, MAX, MAX, MAX,
    // MAX].
    p = IntArray(sLength + 1) { i -> i }.apply { fill(Integer.MAX_VALUE, _m + 1) }
    d = IntArray(sLength + 1) { Int.MAX_VALUE }

    // start computing the array
    for (j in 1..tLength) {
        val tch = t[j - 1]

        // construct the array
        d[0] = j
        // Row j only computes columns j - threshold to j + threshold, clipped to 1..sLength.
        val min = Math.max(1, j - threshold)
        // Avoids overflowing Int when j + threshold would pass MAX_VALUE.
        var max = if (j > Integer.MAX_VALUE - threshold) sLength else Math.min(sLength, j + threshold)

        // An empty stripe means no alignment stays within threshold.
        if (min > max) return -1
        // After the swap this cell holds a value from two rows back, so it is reset before being
        // read as the left neighbour.
        if (min > 1) d[min - 1] = Integer.MAX_VALUE
        for (i in min..max) {
            val sch = s[i - 1]
            d[i] = when (sch) {
                tch -> p[i - 1]
                else -> 1 + minOf(d[i - 1], p[i], p[i - 1])
            }
        }

        // copy the array for next iteration
        val t = p
        // Swapping instead of copying reuses the old row as scratch, and leaves the finished row
        // in p after the loop.
        p = d
        d = t
    }

    // if p[sLength] is bigger than the threshold return -1
    return if (p[sLength] <= threshold) p[sLength] else -1
}
