/*
 * Offers retry or cancel after a failure, with title and message strings stored in the arguments
 * by newInstance. Each button reports to the target fragment through onActivityResult: retry sends
 * RESULT_OK and cancel sends RESULT_CANCELED. Only when no target fragment is set do the buttons
 * fall back to a host activity that implements RetryListener. Since autoDismiss is off, both
 * handlers dismiss explicitly.
 */
package `in`.bravebex.launcher.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.afollestad.materialdialogs.MaterialDialog
import `in`.bravebex.launchers.base.R
import org.jetbrains.anko.bundleOf

class RetryDialog : DialogFragmentWithContext() {
    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        return MaterialDialog.Builder(context)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(argumentsOrBundle.getString(titleKey) ?: "")
                .content(argumentsOrBundle.getString(messageKey) ?: "")
                .positiveText(R.string.base_dialog_retry)
                .negativeText(R.string.base_dialog_cancel)
                .onPositive { dialog, which ->
                    targetFragment?.onActivityResult(targetRequestCode,
                            Activity.RESULT_OK, null)
                            ?: (activity as? RetryListener)
                            ?.onRetryClick()
                    // The dialog is dismissed after the callback, so the receiver gets the result
                    // while the dialog is still attached.
                    dismiss()
                }
                .onNegative { dialog, which ->
                    targetFragment?.onActivityResult(targetRequestCode,
                            Activity.RESULT_CANCELED, null)
                            ?: (activity as? RetryListener)
                            ?.onRetryCancelClick()
                    dismiss()
                }
                .show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * onCreateDialog reads these same keys; a missing value comes back null and shows as an
         * empty string.
         */
        private var titleKey = "title"
        private var messageKey = "message"

        fun newInstance(title: String, message: String): RetryDialog {
            val dialog = RetryDialog()
            dialog.arguments = bundleOf(titleKey to title, messageKey to message)
            return dialog
        }
    }

    /**
     * An activity host implements this only when it shows the dialog without a target fragment;
     * any other host gets no callback.
     */
    interface RetryListener {
        fun onRetryClick()

        fun onRetryCancelClick()
    }
}
