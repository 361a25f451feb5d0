/*
 * Routes an incoming content intent to a VR activity. It first shows the permission fragment if
 * permissions are incomplete, then continues to checkData. checkData works out the MIME type, from
 * the intent or the content resolver. Videos pass through a loading fragment and images go
 * straight to the Daydream or Cardboard activity.
 */
package com.bravebex.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.base.BaseActivity
import com.bravebex.data.repository.ICommonRepository
import com.bravebex.main.R
import com.bravebex.ui.loading.LoadingFragmentSatellite
import com.bravebex.ui.permission.PermissionFragmentSatellite
import com.bravebex.vr.CardboardActivity
import com.bravebex.vr.DaydreamActivity
import javax.inject.Inject

class BravebexSatelliteProxyActivity : BaseActivity(R.id.main_container) {

    @Inject
    lateinit var commonRepository: ICommonRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stored before any fragment starts, and create in the texture bridge reads it for the
        // display size.
        ApplicationConfiguration.activityCurrent = this
        startFragment()
    }

    private fun startFragment() {
        if (!commonRepository.isPermissionComplete()) settingPermissions()
        else checkData()
    }

    private fun startUnityVR() {
        // Headset type 1 selects Daydream; any other value selects Cardboard.
        val targetActivityClass: Class<*> = if (commonRepository.getHeadsetType() == 1)
            DaydreamActivity::class.java else CardboardActivity::class.java
        val intent = Intent(this, targetActivityClass)
        // Forwards this activity's data and type so the VR activity receives the same content.
        intent.setDataAndType(this.intent.data, this.intent.type)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        ApplicationConfiguration.onLibraryDownloaded(this, false)
        startActivity(intent)
        finish()
    }

    private fun settingPermissions() {
        val fragment = PermissionFragmentSatellite()
        fragment.presenter.onNextFragment = { checkData() }
        replaceFragment(fragment)
    }

    private fun checkData() {
        // Without a type, the type is looked up from the data URI through the content resolver;
        // without data, there is nothing to open.
        if (intent.type == null) {
            if (intent.data == null) {
                Toast.makeText(ApplicationConfiguration.context,
                        R.string.satellite_get_data_error, Toast.LENGTH_LONG).show()
                return
            }
            intent.setDataAndType(intent.data, applicationContext.contentResolver.getType(intent.data!!))
        }
        if (intent.type == null) {
            Toast.makeText(ApplicationConfiguration.context,
                    R.string.satellite_get_type_error, Toast.LENGTH_LONG).show()
        } else if (intent.type!!.contains("video/")) {
            val fragment = LoadingFragmentSatellite()
            fragment.presenter.onNextFragment = { startUnityVR() }
            replaceFragment(fragment)
        } else if (intent.type!!.contains("image/")) startUnityVR()
        else Toast.makeText(ApplicationConfiguration.context,
                R.string.satellite_not_correct_type, 2).show()
    }
}
