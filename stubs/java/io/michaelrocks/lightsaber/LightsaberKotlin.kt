// Stand-in for Lightsaber's Kotlin extension (io.michaelrocks.lightsaber): the reified getInstance the code calls.
package io.michaelrocks.lightsaber

inline fun <reified T : Any> Injector.getInstance(): T = getInstance(T::class.java)
