// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): the service's
// settings. Sign-in starts no SSO activity here, so no request code belongs to an SSO handler.
package com.umeng.socialize.controller;

import com.umeng.socialize.sso.SinaSsoHandler;

public class SocializeConfig {
    public void setSinaSsoHandler(SinaSsoHandler handler) {
    }

    /** The SSO handler waiting for requestCode's result: none here. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
