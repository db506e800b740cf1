/*
 * Carries one feedback message with the app name, app version and device key that go with it. It
 * is a plain holder of four strings with getters and setters. Both Entity content-value builders
 * return null, so it has no column mapping for a provider write.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

public class Feedback extends Entity {
    private static final long serialVersionUID = 1L;

    private String app;
    private String appVersion;
    private String content;
    private String deviceKey;

    public String getApp() {
        return app;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getContent() {
        return content;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    @Override
    public ContentValues toContentValues() {
        return null;
    }

    @Override
    public ContentValues toUpdateContentValues() {
        return null;
    }

}
