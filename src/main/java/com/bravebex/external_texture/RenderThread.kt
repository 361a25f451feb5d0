/*
 * Declares a member-less marker annotation whose runtime retention keeps it readable through
 * reflection.
 */
package com.bravebex.external_texture

@Retention(AnnotationRetention.RUNTIME)
annotation class RenderThread
