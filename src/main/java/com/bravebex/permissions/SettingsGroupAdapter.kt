/*
 * Binds settings rows into a RecyclerView with two layouts: permission rows with a switch, and
 * plain rows with a title and description. getItemType picks the view type from the item's runtime
 * class, createItemViewHolder inflates the matching layout, and bindItem fills it according to the
 * holder's type. Tapping a permission row passes the row position and the permission to the
 * attached SettingsListener, while the switch only mirrors the model state.
 */
package com.bravebex.permissions

import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import com.bravebex.base.adapters.base.BaseRecyclerViewAdapter
import com.bravebex.main.setTextOrHide
import `in`.bravebex.launcher.getStringOrEmpty
import `in`.bravebex.shell.R

class SettingsGroupAdapter: BaseRecyclerViewAdapter<SettingItem<*>>() {
    companion object {
        /**
         * Both type ids are taken from this counter when the companion initialises, so
         * SETTING_TYPE_PERMISSION is 0 and SETTING_TYPE_SIMPLE is 1; changing counter later does
         * not alter them.
         */
        var counter: Short = 0
        val SETTING_TYPE_PERMISSION = counter++
        val SETTING_TYPE_SIMPLE = counter++
    }

    var listener: SettingsListener? = null

    override fun getItemType(position: Int): Short {
        // Any item that is not a PermissionSettingItem falls to the simple layout.
        val item = items[position] as? PermissionSettingItem
        return if (item != null)
        {
            SETTING_TYPE_PERMISSION
        }
        else
        {
            SETTING_TYPE_SIMPLE
        }
    }

    override fun bindItem(holder: BaseViewHolder, position: Int) {
        val itemView = holder.itemView
        if(holder.itemViewType.toShort() == SETTING_TYPE_PERMISSION) {
            // The type and the item come from separate lookups, so a mismatch throws instead of
            // binding the wrong layout.
            val item = items[position] as? PermissionSettingItem ?: throw IllegalStateException()
            itemView.findViewById<TextView>(R.id.titleSwitcher).text = itemView.context.getStringOrEmpty(item.titleId)
            itemView.findViewById<TextView>(R.id.descriptionSwitcher).setTextOrHide(itemView.context.getStringOrEmpty(item.descriptionId))
            itemView.findViewById<Switch>(R.id.switchButton).isChecked = item.model.state
            itemView.findViewById<Switch>(R.id.switchButton).isClickable = false
            // Rebinding re-enables a row that an earlier tap disabled, so each bind allows one
            // tap.
            itemView.isEnabled = true
            itemView.setOnClickListener {
                itemView.isEnabled = false
                // The position is the one captured at bind time.
                listener?.requestPermissions(position, arrayOf(item.model.permission))
            }
        }
        else
        {
            val item = items[position]
            itemView.findViewById<TextView>(R.id.title).text = itemView.context.getStringOrEmpty(item.titleId)
            itemView.findViewById<TextView>(R.id.description).setTextOrHide(itemView.context.getStringOrEmpty(item.descriptionId))
        }
    }

    public interface SettingsListener {
        fun openFragment(fragment: Fragment)

        fun requestPermissions(position: Int, permissions: Array<String>)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Short): BaseViewHolder {
        val itemView = if (viewType == SETTING_TYPE_PERMISSION)
        {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_settings_switcher, parent, false)
        }
        else
        {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_settings_base, parent, false)
        }
        return BaseViewHolder(itemView)
    }
}
