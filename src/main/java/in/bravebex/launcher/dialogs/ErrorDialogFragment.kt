/*
 * Shows an error dialog whose title and message are string resource ids placed in the arguments by
 * newInstance; touching outside does not close it. Pressing OK reports to the target fragment as
 * RESULT_OK. Only when no target fragment is set does it call onErrorPositiveClick on a host
 * activity that implements ErrorListener, and then it dismisses.
 */
package `in`.bravebex.launcher.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog
import `in`.bravebex.launchers.base.R
import org.jetbrains.anko.bundleOf

class ErrorDialogFragment : DialogFragmentWithContext() {

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(argumentsOrBundle.getInt(titleKey))
                .content(argumentsOrBundle.getInt(messageKey))
                .positiveText(R.string.base_ok_title)
                .onPositive { dialog, which ->
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
                            ?: (activity as? ErrorListener)
                            ?.onErrorPositiveClick()
                    // autoDismiss is off, so this explicit call is what closes the dialog,
                    // whichever receiver got the callback.
                    dismiss()
                }
                .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * newInstance and onCreateDialog share these keys, so renaming one changes both the write
         * and the read.
         */
        private var titleKey = "title"
        private var messageKey = "message"

        fun newInstance(@StringRes titleId: Int, @StringRes messageId: Int): ErrorDialogFragment {
            val dialog = ErrorDialogFragment()
            dialog.arguments = bundleOf(titleKey to titleId, messageKey to messageId)
            return dialog
        }
    }

    interface ErrorListener {
        fun onErrorPositiveClick()
    }
}
