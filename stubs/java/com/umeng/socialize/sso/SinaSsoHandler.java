// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): Sina Weibo's
// single sign-on.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class SinaSsoHandler extends UMSsoHandler {
}
