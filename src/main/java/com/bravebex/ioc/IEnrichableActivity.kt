/*
 * The injector is a mutable property that is set from outside the activity.
 */
package com.bravebex.ioc

import io.michaelrocks.lightsaber.Injector

/**
 * An activity that receives the application's injector when it is created.
 */
interface IEnrichableActivity {
    var appInjector: Injector
}
