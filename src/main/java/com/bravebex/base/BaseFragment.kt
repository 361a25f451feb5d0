/*
 * Base fragment that injects its dependencies in onCreate and creates a new coroutine scope with
 * each view, which presenters share through takeView. onDestroyView cancels that scope and
 * detaches the presenter. Toasts and the back-press answer go through the hosting activity only
 * when it is a BaseActivity.
 */
package com.bravebex.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bravebex.di.ApplicationScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import toothpick.Toothpick

abstract class BaseFragment : Fragment(), IBaseView {
    /**
     * True only while added. BasePresenter.view uses this to stop handing out a detached fragment.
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreated for every view, since onDestroyView cancels the previous scope.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        coroutineScope.cancel()
        presenter?.dropView()
        super.onDestroyView()
    }

    @Suppress("unused")
    fun showToast(resId: Int) {
        // Shows nothing when the fragment is not hosted by a BaseActivity.
        baseActivity?.let { Toast.makeText(it, resId, Toast.LENGTH_SHORT).show() }
    }

    fun showToast(msg: String) {
        baseActivity?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Returning true lets BaseActivity go on to pop the back stack or finish.
     */
    override fun onFragmentBackPressed() = true
}
