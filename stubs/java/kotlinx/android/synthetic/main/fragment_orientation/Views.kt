// Stand-in for the kotlinx.android.synthetic compiler plugin: the views of layout fragment_orientation,
// looked up by id on the fragment that shows it.
package kotlinx.android.synthetic.main.fragment_orientation

import `in`.bravebex.shell.R

/**
 * Like the plugin, these give null when there is no view or no such id, but findViewById runs on
 * every read instead of using the plugin's per-fragment cache.
 */
val androidx.fragment.app.Fragment.arrowBackButtonView: android.view.View? get() = view?.findViewById(R.id.arrowBackButtonView)
val androidx.fragment.app.Fragment.arrowBackTextView: android.view.View? get() = view?.findViewById(R.id.arrowBackTextView)
val androidx.fragment.app.Fragment.forumImageView: android.view.View? get() = view?.findViewById(R.id.forumImageView)
val androidx.fragment.app.Fragment.headsetSelectionLayout: com.bravebex.onboarding.layouts.HeadsetSelectionLayout? get() = view?.findViewById(R.id.headsetSelectionLayout)
val androidx.fragment.app.Fragment.headsetSetupLayout: android.view.View? get() = view?.findViewById(R.id.headsetSetupLayout)
val androidx.fragment.app.Fragment.mobileButtonView: android.view.View? get() = view?.findViewById(R.id.mobileButtonView)
val androidx.fragment.app.Fragment.mobileTextView: android.view.View? get() = view?.findViewById(R.id.mobileTextView)
val androidx.fragment.app.Fragment.settingButtonView: android.view.View? get() = view?.findViewById(R.id.settingButtonView)
val androidx.fragment.app.Fragment.setupTextView: android.widget.TextView? get() = view?.findViewById(R.id.setupTextView)
val androidx.fragment.app.Fragment.startupForumButtonView: android.view.View? get() = view?.findViewById(R.id.startupForumButtonView)
val androidx.fragment.app.Fragment.startupSkipView: android.view.View? get() = view?.findViewById(R.id.startupSkipView)
val androidx.fragment.app.Fragment.usingControllerCheckboxView: android.widget.CheckBox? get() = view?.findViewById(R.id.usingControllerCheckboxView)
val androidx.fragment.app.Fragment.usingControllerContainer: android.view.View? get() = view?.findViewById(R.id.usingControllerContainer)
val androidx.fragment.app.Fragment.usingControllerHint: android.view.View? get() = view?.findViewById(R.id.usingControllerHint)
val androidx.fragment.app.Fragment.usingControllerImageView: android.view.View? get() = view?.findViewById(R.id.usingControllerImageView)
val androidx.fragment.app.Fragment.usingControllerTextView: android.widget.TextView? get() = view?.findViewById(R.id.usingControllerTextView)
