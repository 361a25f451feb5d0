/*
 * Views that show and hide a progress indicator while a presenter works.
 */
package com.bravebex.main

interface BaseMvpView {
    fun showProgress()

    fun hideProgress()
}
