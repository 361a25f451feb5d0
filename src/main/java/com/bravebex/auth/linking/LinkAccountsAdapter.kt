/*
 * Binds each social account configuration to a row showing its title text and icon, and passes row
 * taps to an optional callback.
 */
package com.bravebex.auth.linking

import androidx.core.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bravebex.auth.R
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.social.ISocialAccountConfiguration
import kotlinx.android.synthetic.main.layout_social_account.view.*

class LinkAccountsAdapter : BaseRecyclerViewAdapter<ISocialAccountConfiguration>() {
    // While null, taps are ignored; LinkAccountsFragment sets it to forward the tapped account to
    // its presenter.
    var listener: ((ISocialAccountConfiguration) -> Unit)? = null

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val account = items[position]
        val config = account.accountUIConfig
        with(holder.itemView) {
            textView.setText(config.titleResId)
            imageView.setImageDrawable(ContextCompat.getDrawable(context, config.iconResId))
            setOnClickListener {
                listener?.invoke(items[position])
            }
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val contactView = LayoutInflater.from(parent.context).inflate(R.layout.layout_social_account, parent, false)
        return BaseViewHolder(contactView)
    }
}
