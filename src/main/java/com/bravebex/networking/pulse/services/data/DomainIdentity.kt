/*
 * Compares domain names by their trailing dot-separated labels. equalsLevel fixes how many
 * trailing labels must match. ANY_LEVEL lets equals use the smaller label count of the two
 * domains. fromBaseHost pins the level to the host's full label count.
 */
package com.bravebex.networking.pulse.services.data

class DomainIdentity(
    val domain: String,
    private val equalsLevel: Int = ANY_LEVEL
) {

    init {
        // Rejects a fixed level deeper than the domain, e.g. level 3 for "example.com", which has
        // 2 labels.
        if (equalsLevel != ANY_LEVEL && countLabels(domain) < equalsLevel) {
            throw IllegalArgumentException("domain $domain has less levels than equalsLevel($equalsLevel)")
        }
    }

    companion object {
        const val ANY_LEVEL = -1

        private fun countLabels(s: String): Int = s.count { c -> '.'.equals(c) } + 1

        fun fromBaseHost(host: String): DomainIdentity = DomainIdentity(host, countLabels(host))
    }

    // Start index of the suffix made of the last [i] labels; 0 if the domain has no more labels than that
    private fun labelStartIndex(i: Int): Int {
        // Collects dot positions from the end. For "a.b.c" with i=2 the positions are [3,1];
        // taking index 1 gives 1, plus 1 is 2, so the suffix is "b.c".
        val positions = ArrayList<Int>()
        for (index in (domain.length - 1 downTo 0))
            if (domain[index] == '.') positions.add(index)
        return (positions.getOrNull(i - 1) ?: -1) + 1
    }

    private fun suffixFrom(i: Int): String = domain.substring(labelStartIndex(i))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (this::class.java != other::class.java) return false

        other as DomainIdentity

        if (equalsLevel != other.equalsLevel) {
            if (equalsLevel != ANY_LEVEL && other.equalsLevel != ANY_LEVEL) return false
        }

        val compareSuffixLevel = when {
            equalsLevel != ANY_LEVEL -> equalsLevel
            other.equalsLevel != ANY_LEVEL -> other.equalsLevel
            else -> minOf(countLabels(domain), countLabels(other.domain))
        }

        return suffixFrom(compareSuffixLevel) == other.suffixFrom(compareSuffixLevel)
    }

    /**
     * Uses the last label whatever equalsLevel is.
     */
    override fun hashCode(): Int = suffixFrom(1).hashCode()
}
