// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): gives a
// service for a descriptor.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService();
    }
}
