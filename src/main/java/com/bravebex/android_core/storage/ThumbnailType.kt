/*
 * Defines a fixed set of three thumbnail type values: LOCALVIDEO, GALLERY and EXTERNALAPPS.
 */
package com.bravebex.android_core.storage

enum class ThumbnailType {
    LOCALVIDEO, GALLERY, EXTERNALAPPS
}
