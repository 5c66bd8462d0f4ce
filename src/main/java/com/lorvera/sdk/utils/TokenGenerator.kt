/*
 * Produces random alphanumeric tokens. Each generateUniqueToken call builds a new RandomString of
 * length 32, which picks every character independently from 62 letters and digits using
 * SecureRandom.
 */
package com.lorvera.sdk.utils

import java.security.SecureRandom
import java.util.Locale
import java.util.Random

class TokenGenerator {
    // Generate random string
    companion object {
        fun generateUniqueToken() : String {
            return RandomString(32).generate()
        }
    }

    /**
     * Keeps one buffer of the requested length, so each generate call overwrites that array and
     * then copies it into a new String.
     */
    private class RandomString(
        length: Int,
        private val random: Random = SecureRandom(),
        symbols: String = alphanum
    ) {
        private val symbols: CharArray
        private val buffer: CharArray

        companion object {
            internal val upper = ('A'..'Z').joinToString("")
            internal val lower = upper.lowercase(Locale.ROOT)
            internal val digits = ('0'..'9').joinToString("")
            internal val alphanum = upper + lower + digits
        }

        /**
         * Rejects a zero or negative length, and any alphabet of fewer than two symbols, before
         * any array is built.
         */
        init {
            if (length < 1) throw IllegalArgumentException()
            if (symbols.length < 2) throw IllegalArgumentException()

            this.symbols = symbols.toCharArray()
            buffer = CharArray(length)
        }

        fun generate(): String {
            for (i in buffer.indices)
                buffer[i] = symbols[ random.nextInt(symbols.size) ]
            return String(buffer)
        }
    }
}
