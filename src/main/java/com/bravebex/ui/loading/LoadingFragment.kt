/*
 * Shows loading progress, rotating quotes, and an error with a retry button, driven by
 * LoadingPresenter through the IView callbacks. The presenter is attached in onCreateView, but the
 * lateinit views are bound only in onViewCreated. Any callback that touches them must therefore
 * arrive after the view exists. onProgressChanged and showError switch between two sets of visible
 * views, while retry clicks and onResume pass the context to the presenter.
 */
package com.bravebex.ui.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bravebex.base.BaseFragment
import com.bravebex.common.setGone
import com.bravebex.common.setVisible
import com.bravebex.main.R

open class LoadingFragment : BaseFragment(), LoadingContract.IView {
    override val presenter = LoadingPresenter()

    /**
     * The resources are read lazily, on the first showQuote call, after the fragment is attached.
     */
    private val quotes: Array<String> by lazy {
        resources.getStringArray(R.array.loading_quotes)
    }
    private lateinit var progressPercentPattern: String
    private lateinit var progressText: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressErrorText: TextView
    private lateinit var descriptionText: TextView
    private lateinit var quotesText: TextView
    private lateinit var retryButton: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        presenter.takeView(this)
        return inflater.inflate(R.layout.fragment_loading, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This pattern receives the integer percentage in onProgressChanged.
        progressPercentPattern = getString(R.string.progress_percent)
        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressText = view.findViewById<TextView>(R.id.progressText)
        progressErrorText = view.findViewById<TextView>(R.id.progressErrorText)
        descriptionText = view.findViewById<TextView>(R.id.descriptionText)
        quotesText = view.findViewById<TextView>(R.id.quotesText)
        retryButton = view.findViewById<TextView>(R.id.buttonRetry)
        retryButton.setOnClickListener {
            presenter.onRetryButtonClicked(context)
        }

        // Quotes are started only after every view field is bound, because showQuote writes to
        // quotesText.
        presenter.runQuoteShow()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume(context)
    }

    override fun onProgressChanged(percentage: Int) {
        progressBar.setVisible()
        progressText.setVisible()
        descriptionText.setVisible()
        // Progress mode hides the retry button and error text but does not re-show quotesText.
        // Quotes hidden by an error come back only on the next showQuote call.
        retryButton.setGone()
        progressErrorText.setGone()
        progressText.text = String.format(progressPercentPattern, percentage)
    }

    override fun showDescription(stringRes: Int) {
        descriptionText.text = getString(stringRes)
    }

    override fun showError(stringRes: Int) {
        // Error mode hides all progress and quote views, leaving only the error text and the retry
        // button.
        quotesText.setGone()
        descriptionText.setGone()
        progressBar.setGone()
        progressText.setGone()
        progressErrorText.setVisible()
        progressErrorText.setText(stringRes)
        retryButton.setVisible()
        progressErrorText.setVisible()
    }

    override fun showQuote(quoteIndex: Int) {
        quotesText.setVisible()
        // The modulo wraps an ever-growing index onto the array. For example, index 7 with 5
        // quotes shows quote 2.
        quotesText.text = quotes[quoteIndex % quotes.size]
    }

    override fun onFragmentBackPressed(): Boolean {
        return false
    }
}
