// Stand-in for the Umeng social SDK (sign-in and share; not served by any registry): authorising a
// platform succeeds at once, the user then has one account on each platform authorised through
// this service, and a share succeeds on every platform. No network; the listeners are called on
// the main thread.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UMSocialService {
    private static final int STATUS_OK = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private final List<SHARE_MEDIA> authorized = new ArrayList<SHARE_MEDIA>();

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        if (!authorized.contains(platform)) {
            authorized.add(platform);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(new Bundle(), platform);
            }
        });
    }

    public void getUserInfo(Context context, final SocializeListeners.FetchUserListener listener) {
        final SocializeUser user = new SocializeUser();
        for (SHARE_MEDIA platform : authorized) {
            String name = platform.name().toLowerCase(Locale.US);
            user.mAccounts.add(new SnsAccount(name, name + "-usid-1", name + "用户",
                    "http://images.example/@/sns/" + name + ".png"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(STATUS_OK, user);
            }
        });
    }

    /** The text of the next share; it goes nowhere. */
    public void setShareContent(String content) {
    }

    public void postShareMulti(Context context, final SocializeListeners.MulStatusListener listener,
            final SHARE_MEDIA... platforms) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                listener.onComplete(new MultiStatus(), STATUS_OK, new SocializeEntity());
            }
        });
    }
}
