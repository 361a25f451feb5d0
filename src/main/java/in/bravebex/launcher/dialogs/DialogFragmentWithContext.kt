/*
 * Base dialog fragment that gives subclasses a non-null Context: the final onCreateDialog throws
 * IllegalStateException when the fragment has no context, and otherwise delegates to the
 * two-argument overload that subclasses implement.
 */
package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

abstract class DialogFragmentWithContext : DialogFragment() {

    /**
     * Missing arguments yield a fresh empty Bundle, so lookups return defaults instead of failing
     * on null.
     */
    val argumentsOrBundle: Bundle
        get() = arguments ?: Bundle()

    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context
                ?: throw IllegalStateException("DialogFragmentWithContext $this hasn't context")
        return onCreateDialog(savedInstanceState, context)
    }

    abstract fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
