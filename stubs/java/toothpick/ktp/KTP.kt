// Stand-in for toothpick-ktp (toothpick.ktp.KTP): the Kotlin entry point, over the served toothpick-runtime.
package toothpick.ktp

import toothpick.Scope
import toothpick.Toothpick

/**
 * Offers only root-scope opening, passing straight through to Toothpick's own root scope.
 */
object KTP {
    fun openRootScope(): Scope = Toothpick.openRootScope()
}
