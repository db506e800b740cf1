// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): a platform's
// single sign-on, which finishes in onActivityResult. Sign-in never leaves the app here, so
// there is nothing to finish.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
