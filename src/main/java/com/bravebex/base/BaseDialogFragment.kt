/*
 * Base dialog that injects its dependencies in onCreate and passes subclasses a non-null Context
 * to build the dialog with. Each created view gets a new coroutine scope, which a presenter picks
 * up through takeView. onDestroyView cancels that scope and detaches the presenter, so presenter
 * work does not outlive the view.
 */
package com.bravebex.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bravebex.di.ApplicationScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import toothpick.Toothpick

abstract class BaseDialogFragment : DialogFragment(), IBaseView {
    /**
     * True only while added to an activity. BasePresenter.view relies on this to return null for a
     * detached dialog.
     */
    override val isActive: Boolean
        get() = isAdded
    override lateinit var coroutineScope: CoroutineScope

    override val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        Toothpick.inject(this, Toothpick.openScopes(ApplicationScope::class.java))
        super.onCreate(savedInstanceState)
    }

    /**
     * Sealed so that subclasses always receive a context; when there is none, it throws
     * IllegalStateException instead.
     */
    final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        this.context?.let { context ->
            onCreateDialog(savedInstanceState, context)
        }
            ?: throw IllegalStateException("DialogFragmentWithContext $this hasn't context")

    abstract fun onCreateDialog(
        savedInstanceState: Bundle?,
        context: Context
    ): Dialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A new scope is made for each view, because the previous one was cancelled when its view
        // was destroyed.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        coroutineScope.cancel()
        presenter?.dropView()
        super.onDestroyView()
    }

    /**
     * Returning true lets the activity go on with its normal back handling.
     */
    override fun onFragmentBackPressed() = true
}
