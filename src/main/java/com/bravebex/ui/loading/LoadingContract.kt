/*
 * Pairs the loading screen's view and presenter: the presenter pushes progress percentages,
 * string-resource messages and quote indices to the view.
 */
package com.bravebex.ui.loading

import android.content.Context
import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface LoadingContract {
	interface IView : IBaseView {
		fun onProgressChanged(percentage: Int)
		fun showDescription(stringRes: Int)
		fun showError(stringRes: Int)
		fun showQuote(quoteIndex: Int)
	}

	interface IPresenter : IBasePresenter<IView> {
		fun onResume(context: Context?)
		fun runQuoteShow()
	}
}
