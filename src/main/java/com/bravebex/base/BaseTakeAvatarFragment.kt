/*
 * Lets a fragment get an avatar image from either the camera or the gallery, chosen in a custom
 * dialog. showAvatarDialog wires the dialog buttons to the two pick methods, and each pick method
 * launches an activity for a result. onActivityResult sorts results by request code and calls
 * onAvatarSuccessResult or onAvatarErrorResult, which subclasses override while calling super so
 * the dialog is dismissed. avatarUri is shared between the camera launch and its result, and is
 * kept in the saved instance state so it survives the fragment being recreated while the other app
 * runs.
 */
package com.bravebex.base

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.bravebex.android_core.Logger
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.common.dimen
import com.bravebex.main.R
import com.bravebex.util.ImageUtil
import java.io.File
import java.io.IOException

abstract class BaseTakeAvatarFragment : BaseFragment() {
  /**
   * Target of a pending camera capture, or the last image picked from the gallery.
   */
  protected var avatarUri: Uri? = null
  /**
   * Dialog currently shown, or null when none; only destroyAvatarDialog clears it.
   */
  private var dialog: AlertDialog? = null
  private lateinit var buttonCamera: Button
  private lateinit var buttonGallery: Button
  private lateinit var buttonCancel: Button

  private val authority: String = "in.bravebex.shell.fileprovider"
  /**
   * Lazy, so requireContext runs on first use, once the fragment is attached.
   */
  private val customAlertWidth by lazy { requireContext().dimen(R.dimen.alert_dialog_width) }

  /**
   * Overrides must call super, or the source dialog stays open.
   */
  @CallSuper
  open fun onAvatarSuccessResult(avatarUri: Uri) {
    destroyAvatarDialog()
  }

  @CallSuper
  open fun onAvatarErrorResult() {
    destroyAvatarDialog()
  }

  /**
   * Any earlier dialog is dismissed first, so at most one is tracked in dialog.
   */
  fun showAvatarDialog() {
    destroyAvatarDialog()

    val dialogView = View.inflate(context, R.layout.layout_dialog_avatar_source, null)
    buttonCamera = dialogView.findViewById(R.id.buttonCamera)
    buttonCamera.setOnClickListener { pickImageFromCamera() }
    buttonGallery = dialogView.findViewById(R.id.buttonGallery)
    buttonGallery.setOnClickListener { pickImageFromGallery() }
    buttonCancel = dialogView.findViewById(R.id.buttonCancel)
    buttonCancel.setOnClickListener { destroyAvatarDialog() }
    dialog = showAlertDialogWithCustomVew(dialogView)
  }

  /**
   * Background and size are set on the dialog window after show(); the width defaults to the
   * alert_dialog_width dimension and the height wraps content.
   */
  protected open fun showAlertDialogWithCustomVew(customView: View,
                                                  customWidth: Int = customAlertWidth,
                                                  customHeight: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                                                  @DrawableRes backgroundResourceId: Int = R.drawable.background_dialog)
    : AlertDialog {
    val alertDialogBuilder = AlertDialog.Builder(requireContext())
    alertDialogBuilder.setView(customView)
    val dialog = alertDialogBuilder.create()
    dialog.setCanceledOnTouchOutside(true)
    dialog.show()
    dialog.window?.setBackgroundDrawableResource(backgroundResourceId)
    dialog.window?.setLayout(customWidth, customHeight)
    return dialog
  }

  private fun pickImageFromCamera() {
    val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // resolveActivity returns null when no installed app handles image capture, which leads to the
    // error toast in the else branch.
    if (takePictureIntent.resolveActivity(ApplicationConfiguration.packageManager) != null) {
      var photoFile: File? = null
      try {
        photoFile = ImageUtil.createImageFile(requireContext())
      } catch (e: IOException) {
        Logger.e(e)
      }

      // Becomes true only once the capture activity is launched, so a null file or a caught
      // exception both end in the error toast.
      var hasTakenPhoto = false
      if (photoFile != null) {
        try {
          // avatarUri is set before launching because the capture result reads it instead of the
          // returned intent; the camera app writes the photo to this URI through EXTRA_OUTPUT.
          avatarUri = FileProvider.getUriForFile(requireContext(), authority, photoFile)
          takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri)
          startActivityForResult(takePictureIntent, CAPTURE_PHOTO_RESPONSE_CODE)
          hasTakenPhoto = true
        } catch (e: IOException) {
          Logger.e(e)
        }
      }

      if (!hasTakenPhoto) {
        showToast(R.string.avatar_take_picture_error)
      }
    } else {
      Logger.d("Camera is'n present or error.")
      showToast(R.string.avatar_take_picture_error)
    }
  }

  private fun pickImageFromGallery() {
    val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
    pickPhoto.type = "image/*"
    startActivityForResult(pickPhoto, SELECT_PHOTO_RESPONSE_CODE)
  }

  /**
   * Does nothing harmful when no dialog is shown, so callers invoke it freely.
   */
  private fun destroyAvatarDialog() {
    dialog?.dismiss()
    dialog = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Restores a capture URI so a result that arrives after recreation can still report it.
    savedInstanceState?.getParcelable<Uri>(KEY_AVATAR_URI)?.let { avatarUri = it }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    avatarUri?.let { outState.putParcelable(KEY_AVATAR_URI, it) }
  }

  /**
   * Any result other than RESULT_OK, such as a cancel, calls onAvatarErrorResult for either
   * request; an OK result with an unknown code, no data or no URI calls neither callback.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    if (resultCode == Activity.RESULT_OK) {
      when (requestCode) {
        SELECT_PHOTO_RESPONSE_CODE -> {
          if (data != null) {
            val imgUri = data.data
            if (imgUri != null) {
              avatarUri = imgUri
              onAvatarSuccessResult(imgUri)
            }
          }
        }

        CAPTURE_PHOTO_RESPONSE_CODE -> {
          // Relies on the value set in pickImageFromCamera or restored in onCreate.
          if (avatarUri != null) {
            onAvatarSuccessResult(avatarUri!!)
          }
        }
      }
    } else {
      onAvatarErrorResult()
    }
  }


  companion object {
    /**
     * The two codes tell the camera launch from the gallery launch in onActivityResult.
     */
    const val CAPTURE_PHOTO_RESPONSE_CODE = 1024
    const val SELECT_PHOTO_RESPONSE_CODE = 1023
    private const val KEY_AVATAR_URI = "BaseTakeAvatarFragment.avatarUri"
  }
}
