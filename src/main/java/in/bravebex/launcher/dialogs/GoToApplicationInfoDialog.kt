/*
 * Asks the user to open the system app-details screen for this package. newInstance stores the
 * title and content strings in the arguments; a missing value shows as empty text. The positive
 * button runs goToSettings, which starts an ACTION_APPLICATION_DETAILS_SETTINGS intent with a
 * package: URI built from the context's package name.
 */
package `in`.bravebex.launcher.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import com.afollestad.materialdialogs.MaterialDialog
import `in`.bravebex.launchers.base.R

class GoToApplicationInfoDialog : DialogFragmentWithContext() {

    override fun onCreateDialog(savedInstanceState: Bundle?, context: Context): Dialog {
        // The dialog is built with build() rather than show(), because the DialogFragment displays
        // the returned dialog itself.
        return MaterialDialog.Builder(context)
            .canceledOnTouchOutside(false)
            .title(argumentsOrBundle.getString(ARGUMENT_KEY_TITLE) ?: "")
            .content(argumentsOrBundle.getString(ARGUMENT_KEY_CONTENT) ?: "")
            .positiveText(getString(R.string.base_ok_title))
            .negativeText(getString(R.string.base_cancel_title))
            .onPositive { _, _ -> goToSettings() }
            .build()
    }

    private fun goToSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context?.packageName))
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The settings screen is started with NEW_TASK, so it runs in a task of its own.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val ARGUMENT_KEY_TITLE = "title"
        const val ARGUMENT_KEY_CONTENT = "content"

        /**
         * Both strings default to empty, so calling newInstance() with no arguments gives a dialog
         * with blank title and content.
         */
        fun newInstance(
            title: String = "",
            content: String = ""
        ): GoToApplicationInfoDialog {
            return GoToApplicationInfoDialog().also {
                val bundle = Bundle()
                bundle.putString(ARGUMENT_KEY_TITLE, title)
                bundle.putString(ARGUMENT_KEY_CONTENT, content)
                it.arguments = bundle
            }
        }
    }
}
