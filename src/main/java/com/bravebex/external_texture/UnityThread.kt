/*
 * Member-less marker annotation retained at runtime, so reflection can detect it wherever it is
 * applied.
 */
package com.bravebex.external_texture

@Retention(AnnotationRetention.RUNTIME)
annotation class UnityThread
