/*
 * Groups several script commands in a fixed order.
 */
package com.bravebex.dynamicengine

data class ScriptContent(val commands: List<ScriptCommand>)
