/*
 * Binds a list of CountryModel rows into a RecyclerView, each showing a flag image loaded from
 * assets, the title with its dialing code, and a check mark on the row matching chosenItem.
 * Callers set items, chosenItem and listener before the adapter binds, and a tap on a row goes to
 * listener if one is set.
 */
package `in`.bravebex.adapters

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.firebaseauthentication.R
import com.bravebex.main.setVisible
import com.squareup.picasso.Picasso
import `in`.bravebex.models.CountryModel
import `in`.bravebex.utils.PhoneUtils
import kotlinx.android.synthetic.main.layout_country_item.view.*

class CountriesAdapter : RecyclerView.Adapter<CountriesAdapter.CountriesViewHolder>() {
    var items: List<CountryModel> = emptyList()
    var chosenItem: CountryModel? = null
    var listener: CountryClickListener? = null

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CountriesViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.containerView.setOnClickListener {
            listener?.onCountryClick(item)
        }
        Picasso.get().load(PhoneUtils.getCountryUriFromAssets(item))
            .placeholder(R.drawable.ic_unknown_country)
            .error(R.drawable.ic_unknown_country)
            .into(view.countryImageView)
        // For title "India" and code "91" the row reads "India +91".
        view.titleView.text = "${item.title} +${item.code}"
        chosenItem?.let {
            // Rows match when their country fields are equal ignoring case; with no chosenItem the
            // check mark's visibility is left untouched.
            view.checkImageView.setVisible(item.country.equals(it.country, ignoreCase = true))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountriesViewHolder {
        return LayoutInflater.from(parent.context).inflate(R.layout.layout_country_item, parent, false)
            .let {
                CountriesViewHolder(it)
            }
    }

    class CountriesViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface CountryClickListener {
        fun onCountryClick(country: CountryModel)
    }
}
