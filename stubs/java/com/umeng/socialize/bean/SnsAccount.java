// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): one account on
// a platform.
package com.umeng.socialize.bean;

public class SnsAccount {
    private final String platform;
    private final String usid;
    private final String userName;
    private final String accountIconUrl;

    public SnsAccount(String platform, String usid, String userName, String accountIconUrl) {
        this.platform = platform;
        this.usid = usid;
        this.userName = userName;
        this.accountIconUrl = accountIconUrl;
    }

    /** "sina", "qzone" or "tencent". */
    public String getPlatform() {
        return platform;
    }

    public String getUsid() {
        return usid;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountIconUrl() {
        return accountIconUrl;
    }

    /** The callers put the account into a JSONObject, which stores it as this text. */
    @Override
    public String toString() {
        return "{platform=" + platform + ", usid=" + usid + ", userName=" + userName
                + ", accountIconUrl=" + accountIconUrl + "}";
    }
}
