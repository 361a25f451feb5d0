/*
 * Orders objects by an integer priority; the reversed comparator puts the highest priority first.
 */
package com.bravebex.infrastructure.concurrent

interface Prioritized {
    val priority: Int

    companion object {
        val comparator = Comparator<Any> { p0, p1 ->
            val pr1 = p0 as? Prioritized
            val pr2 = p1 as? Prioritized
            // Same instance or two non-Prioritized objects compare equal; non-Prioritized objects
            // sort before Prioritized ones. With priorities 5 and 2 the result is 3.
            if (pr1 === pr2) {
                0
            } else if (pr1 == null) {
                -1
            } else if (pr2 == null) {
                1
            } else {
                pr1.priority - pr2.priority
            }
        }

        val reversedComparator = Comparator<Any> { p0, p1 ->
            comparator.compare(p1, p0)
        }
    }
}
