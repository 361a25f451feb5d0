/*
 * Lists the Service classes that an implementing holder supplies.
 */
package com.bravebex.main

import android.app.Service
import kotlin.reflect.KClass

interface IServicesHolder {
    val services: List<KClass<out Service>>
}
