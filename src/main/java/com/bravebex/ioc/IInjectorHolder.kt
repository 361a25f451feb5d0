/*
 * Exposes a Lightsaber Injector from whatever object implements this holder.
 */
package com.bravebex.ioc

import io.michaelrocks.lightsaber.Injector

interface IInjectorHolder {

    val injector: Injector
}
