/*
 * Callback receiving a permission request code with matching arrays of permissions and grant
 * results.
 */
package in.bravebex.common.framework;

import android.support.annotation.NonNull;

public interface OnRequestPermissionsResultCallback {

    public abstract void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults);
}
