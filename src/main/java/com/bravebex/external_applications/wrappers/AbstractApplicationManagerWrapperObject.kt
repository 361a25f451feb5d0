/*
 * Abstract contract for listing, checking, opening and adding external applications, plus separate
 * operations for one named Evry; list requests take a listener, while list results are exposed as
 * nullable byte-array properties rather than passed to it.
 */
package com.bravebex.external_applications.wrappers

abstract class AbstractApplicationManagerWrapperObject {
    abstract fun requestVRApplications(allPackageString: Array<String>?, listener: IApplicationManagerWrapperProxy)
    abstract fun hasEvry(): Boolean
    abstract fun openEvry()
    abstract fun downloadEvry()
    abstract fun requestApplications(listener: IApplicationManagerWrapperProxy)
    abstract fun openApplication(packageName: String)
    abstract fun addApplication(packageName: String)
    abstract fun dismiss()
    abstract fun hasApplication(applicationId: String): Boolean
    abstract val resultArrayApplications: ByteArray?
    abstract val resultArrayVRApplications: ByteArray?
}
