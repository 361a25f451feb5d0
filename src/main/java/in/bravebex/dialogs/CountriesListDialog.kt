/*
 * Shows the country list as a dialog and reports the user's pick through EventBus. newInstance
 * packs the list and the current choice into arguments, onCreate unpacks them into fields, and
 * onCreateView hands those fields to the adapter, so onCreate has to run first. A tap posts a
 * CountryClickEvent on the default bus and closes the dialog.
 */
package `in`.bravebex.dialogs

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.firebaseauthentication.R
import de.greenrobot.event.EventBus
import `in`.bravebex.adapters.CountriesAdapter
import `in`.bravebex.events.CountryClickEvent
import `in`.bravebex.models.CountryModel
import kotlinx.android.synthetic.main.layout_countries_list_dialog.view.*
import org.jetbrains.anko.bundleOf

class CountriesListDialog : DialogFragment() {
    private val eventBus = EventBus.getDefault()
    /**
     * Lazy, so each fragment instance builds one adapter and reuses it if the view is recreated.
     */
    private val countriesAdapterDelegate = lazy {
        CountriesAdapter()
    }
    private var countries: List<CountryModel> = emptyList()
    private var chosenCountry: CountryModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments exist but lack the "countries" list, this throws; newInstance always
            // writes that list.
            countries = it.getParcelableArrayList<CountryModel>("countries")!!
            chosenCountry = it.getParcelable("chosenCountry")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(
            R.layout.layout_countries_list_dialog,
            container,
            false
        ).apply {
            recyclerView.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.VERTICAL, false)
            countriesAdapterDelegate.value.apply {
                items = countries
                chosenItem = chosenCountry
                listener = object : CountriesAdapter.CountryClickListener {
                    override fun onCountryClick(country: CountryModel) {
                        // Subscribers to CountryClickEvent on the default bus receive the tapped
                        // country, and then the dialog closes itself.
                        eventBus.post(CountryClickEvent(country))
                        dismiss()
                    }
                }
            }.let {
                recyclerView.adapter = it
            }
        }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(countries: List<CountryModel>, chosenCountry: CountryModel?): CountriesListDialog {
            return CountriesListDialog().apply {
                // chosenCountry may be null, and onCreate then reads back null, so no row gets a
                // check mark.
                arguments = bundleOf(
                    "chosenCountry" to chosenCountry
                ).apply {
                    // Written as a Parcelable list, the form onCreate reads back.
                    putParcelableArrayList("countries", ArrayList(countries))
                }
            }
        }
    }
}
