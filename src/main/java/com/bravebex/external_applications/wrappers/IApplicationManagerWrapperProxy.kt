/*
 * A single callback with no parameters, so it carries no result data.
 */
package com.bravebex.external_applications.wrappers

interface IApplicationManagerWrapperProxy {
    fun onResult()
}
