// Stand-in for florent37 runtime-permission (kotlin coroutines): askPermission returns at once
// when everything is granted; else a headless fragment asks the system and resumes with the
// result, or throws PermissionException if anything was refused.
package com.github.florent37.runtimepermission.kotlin.coroutines.experimental

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.florent37.runtimepermission.kotlin.PermissionException
import com.github.florent37.runtimepermission.kotlin.PermissionResult
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun Fragment.askPermission(vararg permissions: String): PermissionResult {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
    }
    if (missing.isEmpty()) return PermissionResult(permissions.toList(), emptyList(), emptyList(), this)
    return suspendCancellableCoroutine { continuation ->
        val asker = PermissionFragment()
        asker.onResult = { result ->
            if (result.denied.isEmpty() && result.foreverDenied.isEmpty()) continuation.resume(result)
            else continuation.resumeWithException(PermissionException(result))
        }
        asker.toAsk = missing.toTypedArray()
        childFragmentManager.beginTransaction().add(asker, "runtime-permission").commitNow()
    }
}

class PermissionFragment : Fragment() {
    internal var toAsk: Array<String> = emptyArray()
    internal var onResult: ((PermissionResult) -> Unit)? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        if (toAsk.isNotEmpty()) requestPermissions(toAsk, PermissionException.REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val accepted = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED }
        val refused = permissions.filter { it !in accepted }
        val (denied, forever) = refused.partition { shouldShowRequestPermissionRationale(it) }
        val callback = onResult ?: return
        onResult = null
        callback(PermissionResult(accepted, denied, forever, this))
    }
}
