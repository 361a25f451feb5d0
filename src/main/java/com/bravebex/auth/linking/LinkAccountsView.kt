/*
 * Calls the presenter makes on the linking screen: starting each linking flow, closing, and
 * showing account buttons.
 */
package com.bravebex.auth.linking

import com.bravebex.main.BaseMvpView
import com.bravebex.social.ISocialAccountConfiguration

interface LinkAccountsView : BaseMvpView {
    fun openFacebookLinking()
    fun openFirebaseLinking()
    fun onBack()
    fun setSocialAccountButtons(accountConfigs: List<ISocialAccountConfiguration>)
}
