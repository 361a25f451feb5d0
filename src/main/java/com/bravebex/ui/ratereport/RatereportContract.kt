/*
 * Marker view and presenter roles for the report dialog, with no methods.
 */
package com.bravebex.ui.ratereport

import com.bravebex.base.IBasePresenter
import com.bravebex.base.IBaseView

interface RatereportContract {

    interface IView: IBaseView

    interface IPresenter: IBasePresenter<IView>
}
