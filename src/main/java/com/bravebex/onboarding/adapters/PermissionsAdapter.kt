/*
 * Shows PermissionItem rows in a RecyclerView, each with a title, an explanation and a checkbox
 * that mirrors the item's checked flag. Tapping a row does not change the item. It only reports
 * the permission and the opposite of its current state to the listener. The owner must then assign
 * an updated list to permissions for the rows to change.
 */
package com.bravebex.onboarding.adapters

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bravebex.onboarding.R
import com.bravebex.onboarding.models.PermissionItem

class PermissionsAdapter: RecyclerView.Adapter<PermissionsAdapter.BaseViewHolder>() {

    interface OnPermissionsSelectionListener {
        fun onPermissionSelectionChanged(permission: String, checked: Boolean)
    }

    class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

    var listener: OnPermissionsSelectionListener? = null
    var permissions: List<PermissionItem> = emptyList()
        set(value) {
            // Every assignment redraws the whole list, because the setter calls
            // notifyDataSetChanged rather than per-item updates.
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int {
        return permissions.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = permissions[position]
        holder.itemView.run {
            val title = findViewById<TextView>(R.id.titlePermission)
            title.text = item.title
            val description = findViewById<TextView>(R.id.descriptionPermission)
            description.text = item.causeExplanation
            val checked = findViewById<AppCompatCheckBox>(R.id.checkBox)
            checked.isChecked = item.checked
            // Direct taps on the checkbox are ignored, so the row click is the only way to toggle
            // and the box always shows the item's state.
            checked.isClickable = false
            setOnClickListener {
                // Without a listener the tap does nothing.
                listener?.onPermissionSelectionChanged(item.permission, !item.checked)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_permission, parent, false)
        return BaseViewHolder(view)
    }

}
