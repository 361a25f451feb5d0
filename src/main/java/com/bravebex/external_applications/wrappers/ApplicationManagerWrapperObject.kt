/*
 * Lists the installed non-system apps, saves each app's icon as a thumbnail file, and flags the
 * apps whose package name is in a shared set as VR entries. requestVRApplications fills that set
 * from the database on its first run, merges in the packages recorded as added, rescans, and
 * stores the serialized VR list. requestApplications reuses an earlier scan when it has one and
 * stores the serialized full list. Both run on the IO dispatcher and call the listener's onResult
 * on the main thread, after the matching result property is set.
 */
package com.bravebex.external_applications.wrappers

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import com.bravebex.android_core.Logger
import com.bravebex.android_core.UsedInUnity
import com.bravebex.android_core.storage.ThumbnailManager
import com.bravebex.android_core.storage.ThumbnailType
import com.bravebex.application.ApplicationConfiguration
import com.bravebex.external_applications.AppsDatabaseHelper
import com.bravebex.external_applications.toByteArray
import com.bravebex.external_applications.nano.ExternalApplications
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

@UsedInUnity
class ApplicationManagerWrapperObject : AbstractApplicationManagerWrapperObject() {

    companion object {
        private const val STATUS_LOADING = 0
        private const val STATUS_LOADED = 1
    }

    /**
     * Created lazily from the app-wide context, so the database is touched only on first use.
     */
    private val databaseHelper: AppsDatabaseHelper by lazy { AppsDatabaseHelper.getInstance(ApplicationConfiguration.context) }

    /**
     * Null until the first requestApplications finishes, and written only inside this class.
     */
    override var resultArrayApplications: ByteArray? = null
        private set
    override var resultArrayVRApplications: ByteArray? = null
        private set
    /**
     * Starts at -1, meaning no VR request has run yet. STATUS_LOADING rejects later VR requests
     * until the running one sets STATUS_LOADED.
     */
    private var status = -1
    /**
     * Synchronized because addApplication and the IO coroutines both add to it.
     */
    private val allPackagesSet = Collections.synchronizedSet(HashSet<String>())
    private val addedPackagesList = HashSet<String>()
    /**
     * Each scan replaces these lists whole rather than editing them in place.
     */
    private var installedApplications = mutableListOf<ExternalApplications.AppItem>()
    private var installedVrApplications = mutableListOf<ExternalApplications.AppItem>()

    override fun hasEvry(): Boolean {
        return hasApplication("com.bravebex.mobile")
    }

    override fun openEvry() {
        openApplication("com.bravebex.mobile")
    }

    /**
     * Tries the market: URI first. If no activity handles it, the ActivityNotFoundException path
     * opens the https store page instead.
     */
    override fun downloadEvry() {
        try {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bravebex.mobile"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .let {
                    ApplicationConfiguration.startActivity(it)
                }
        } catch (e: ActivityNotFoundException) {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bravebex.mobile"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .let {
                    ApplicationConfiguration.startActivity(it)
                }
        }
    }

    /**
     * Counts only packages with a launch intent, so an installed package with no launcher entry
     * returns false.
     */
    override fun hasApplication(applicationId: String): Boolean {
        return ApplicationConfiguration.packageManager.getLaunchIntentForPackage(applicationId) != null
    }

    override fun requestVRApplications(allPackageString: Array<String>?, listener: IApplicationManagerWrapperProxy) {
        // A request made while another is loading returns at once and never calls its listener.
        if (status == STATUS_LOADING) return

        val promise = listener

        status = STATUS_LOADING

        GlobalScope.launch(Dispatchers.IO) {
            status = STATUS_LOADING

            // The set is empty only before the first load, so the database is read once. Any given
            // package list is written first, and the stored list is then read back.
            if (allPackagesSet.isEmpty()) {
                allPackageString?.let { allPackages ->
                    databaseHelper.writeApplicationsList(allPackages)
                }
                readFromCache()
            }
            readAddedPackages()
            // Added packages join the set, so the scan below marks them as VR entries.
            allPackagesSet.addAll(addedPackagesList)
            readInstalledApplications()
            resultArrayVRApplications = installedVrApplications.toByteArray()
            status = STATUS_LOADED
            withContext(Dispatchers.Main) {
                promise.onResult()
            }
        }
    }

    override fun requestApplications(listener: IApplicationManagerWrapperProxy) {

        GlobalScope.launch(Dispatchers.IO) {
            // Scans only if no earlier scan left a non-empty list. A second call reuses the first
            // scan's list, so newly installed apps appear only after a VR request rescans.
            if (installedApplications.isEmpty()) {
                readInstalledApplications()
            }
            resultArrayApplications = installedApplications.toByteArray()
            withContext(Dispatchers.Main) {
                listener.onResult()
            }
        }
    }

    /**
     * With no launch intent, this does nothing.
     */
    override fun openApplication(packageName: String) {
        val intent = ApplicationConfiguration.packageManager.getLaunchIntentForPackage(packageName)
        intent?.let {
            ApplicationConfiguration.startActivity(intent)
        }
    }

    /**
     * The package also goes into the in-memory set, so the next scan marks it without rereading
     * the database.
     */
    override fun addApplication(packageName: String) {
        databaseHelper.addApplication(packageName)
        allPackagesSet.add(packageName)
    }

    private fun readFromCache() {
        val list = databaseHelper.vrAppsList
        if (!list.isEmpty()) {
            allPackagesSet.addAll(list)
        }
    }

    /**
     * Cleared first, so the list matches the database contents of this call only.
     */
    private fun readAddedPackages() {
        addedPackagesList.clear()
        val value: List<String> = databaseHelper.addedList
        if (!value.isEmpty()) {
            addedPackagesList.addAll(value)
        }
    }

    private fun readInstalledApplications() {
        // Each scan fills lists of its own, so a scan running at the same time never changes them.
        val installedApplications = mutableListOf<ExternalApplications.AppItem>()
        val installedVrApplications = mutableListOf<ExternalApplications.AppItem>()

        val packages = ApplicationConfiguration.packageManager
            .getInstalledApplications(PackageManager.GET_META_DATA)

        for (info in packages) {
            // The try wraps one package at a time, so a failure in the icon or label lookup is
            // logged and the scan moves on to the next package.
            try {
                if (isVisiblePackage(info)) {
                    val thumbnailPath =
                        ThumbnailManager.getThumbnailPath(ThumbnailType.EXTERNALAPPS, info.packageName)
                    val icon =
                        ApplicationConfiguration.packageManager.getApplicationIcon(info.packageName)
                    ThumbnailManager.storeThumbnail(
                        icon,
                        thumbnailPath
                    )

                    val item = ExternalApplications.AppItem()
                    item.packageName = info.packageName
                    item.iconPath = thumbnailPath.toString()
                    item.title =
                        info.loadLabel(ApplicationConfiguration.packageManager).toString()
                    installedApplications.add(item)
                    // The same AppItem goes into both lists, and only the VR entries get isAdded
                    // set to true.
                    if (allPackagesSet.contains(info.packageName)) {
                        item.isAdded = true
                        installedVrApplications.add(item)
                    }

                }
            } catch (e: java.lang.Exception) {
                Logger.e(e)
            }
        }
        // Sorted by package name, not title. For example, "com.a.zeta" comes before "com.b.alpha".
        installedApplications.sortWith { a, b -> a.packageName.compareTo(b.packageName) }
        installedVrApplications.sortWith { a, b -> a.packageName.compareTo(b.packageName) }
        this.installedApplications = installedApplications
        this.installedVrApplications = installedVrApplications
    }

    /**
     * If the FLAG_SYSTEM bit is set, the and-mask is nonzero and the package is hidden. Packages
     * in excludedPackages are hidden as well.
     */
    private fun isVisiblePackage(info: ApplicationInfo): Boolean {
        return (info.flags and ApplicationInfo.FLAG_SYSTEM) == 0 && !ApplicationConfiguration.excludedPackages.contains(info.packageName)
    }

    override fun dismiss() {
        databaseHelper.dismiss()
    }
}
