// Stand-in for the Facebook SDK: CallbackManager, which hands the login screen's activity result
// to the callback LoginManager registered on it.
package com.facebook;

import android.content.Intent;
import com.facebook.login.LoginManager;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new LoginManager.Callbacks(); }
    }
}
