/*
 * Signs a user in either with a name and password or through a social platform's OAuth. Requests
 * go through NetworkMgr, and their results come back to onApiCallFinished, which tells them apart
 * by comparing the response's api object by reference with the loginApi, loginByThirdPartyApi and
 * registerApi fields. The social path runs OAuth, then fetches the user's linked accounts and
 * picks the one for the chosen platform. It then asks the server to log in by that account's usid.
 * If no user comes back, it registers one with the account's name and a random password and logs
 * in with those credentials. A password login that succeeds while a social account is selected
 * also binds that account. Any successful login sets RESULT_CODE_LOGIN and finishes; the listener
 * is added in initCmp and removed in onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tv.renvalio.android.api.BindThirdPartyApi;
import tv.renvalio.android.api.LoginApi;
import tv.renvalio.android.api.LoginByThirdPartyApi;
import tv.renvalio.android.api.RegisterApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class LoginActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener{
	/**
	 * Request code for the registration screen; onActivityResult sends every other code to the
	 * OAuth SSO handler.
	 */
	private static final int REQUEST_REGISTER = 23;
	private static final String GA_PREFIX = "login";
	/**
	 * Result code returned to the caller after any successful login.
	 */
	public static final int RESULT_CODE_LOGIN = 83;
	private LoginApi loginApi;
	private EditText nameEdit;
	private EditText pwdEdit;
	private ProgressDialog progress;

	/**
	 * Called before each new dialog so only one is showing; does nothing when there is no dialog
	 * or it is already hidden.
	 */
	private void hideProgress() {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	private void initCmp() {
		trackPageView("login/login");
		nameEdit = ((EditText) findViewById(R.id.name_edittext));
		pwdEdit = ((EditText) findViewById(R.id.pwd_edittext));
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.LoginBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Replacing loginApi means a response to an earlier login request no longer
				// matches by reference and is ignored. The dialog is cancelable (last argument
				// true).
				loginApi = new LoginApi(nameEdit.getText().toString()
						.trim(), pwdEdit.getText().toString().trim());
				NetworkMgr.getInstance().startSync(loginApi);
				hideProgress();
				progress = ProgressDialog.show(
						LoginActivity.this, "请稍候", "正在登录中...", false, true);
			}
		});

        findViewById(R.id.sinaLoginBtn).setOnClickListener(
                new SnsClickListener(SHARE_MEDIA.SINA));
        findViewById(R.id.txLoginBtn).setOnClickListener(
                new SnsClickListener(SHARE_MEDIA.TENCENT));
        findViewById(R.id.qqLoginBtn).setOnClickListener(
                new SnsClickListener(SHARE_MEDIA.QZONE));

		NetworkMgr.getInstance()
				.addOnApiCallFinishedListener(this);

        // The "keyword" extra starts a platform login at once: 1 clicks the first platform button,
        // 2 the second and 3 the third, which map to platform codes 1, 2 and 3 below. Any other
        // value does nothing.
        if (getIntent().getIntExtra("keyword", -1) != -1) {
            int type = getIntent().getIntExtra("keyword", -1);
            if (type == 2) {
                findViewById(R.id.qqLoginBtn).performClick();
            } else if (type == 1){
                findViewById(R.id.sinaLoginBtn).performClick();
            }
            else if (type == 3) {
                findViewById(R.id.txLoginBtn).performClick();
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (requestCode == REQUEST_REGISTER) {
    		// A 455 result from registration carries "nick" and "password"; they are shown in the
    		// fields and used to log in at once.
    		if (resultCode == 455) {
    			String name = data.getStringExtra("nick");
    			String pwd = data.getStringExtra("password");
    			nameEdit.setText(name);
    			pwdEdit.setText(pwd);
    			hideProgress();
    			progress = ProgressDialog.show(
    					LoginActivity.this, "请稍候", "正在登录中...", false, true);
    			loginApi = new LoginApi(name, pwd);
    			NetworkMgr.getInstance().startSync(loginApi);
    		}
    	} else {
            // Forwards the OAuth redirect to the SSO handler of the current controller. controller
            // stays null until a platform button has been clicked.
            if (controller != null) {
                UMSsoHandler ssoHandler = controller.getConfig()
                        .getSsoHandler(requestCode);
                if (ssoHandler != null) {
                    ssoHandler.authorizeCallBack(requestCode, resultCode, data);
                }
            }
        }
    }

	@Override
	public void onApiCallFinished(ApiCallResponse<?> apiCallResponse) {
		if (apiCallResponse.getApi() == loginApi) {
				hideProgress();
				if (apiCallResponse.isSucceeded()) {
					User user = ((User) apiCallResponse.getData());
                    if (user == null) {
                        showToast("登录失败");
                    } else {
                        AccountManager.getInstance().login(user);
                        showToast("登录成功");
                        setResult(RESULT_CODE_LOGIN);
                        // currentAccount is set here after a social registration, or after any
                        // earlier social attempt. The account is then bound with its platform
                        // code, usid and nick. The bind response matches none of the branches in
                        // this method, and the activity finishes without waiting for it.
                        if (currentAccount != null) {
                            BindThirdPartyApi bindApi = new BindThirdPartyApi(snsType, currentAccount.getUsid());
                            bindApi.setNick(AccountManager.getInstance().getNick());
                            JSONObject extraInfo = new JSONObject();
                            try {
                                extraInfo.putOpt("SnsAccount", currentAccount);
                                bindApi.setExtraInfo(extraInfo.toString());
                                NetworkMgr.getInstance().startSync(bindApi);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        finish();
                    }
				} else {
					showToast("登录失败");
				}
		}else if (apiCallResponse.getApi() == loginByThirdPartyApi) {
            hideProgress();
            // A failed call or a null user both count as a new user and lead to registration.
            if (apiCallResponse.isSucceeded()) {
                User user = ((User) apiCallResponse.getData());
                if (user == null) {
                    snsRegister();
                } else {
                    AccountManager.getInstance().login(user);
                    showToast("登录成功");
                    setResult(RESULT_CODE_LOGIN);
                    finish();
                }
            } else {
                snsRegister();
            }
        } else if (apiCallResponse.getApi() == registerApi) {
            // On success, logging in with the registered nick and password goes through the
            // loginApi branch, which then binds the social account.
            if (apiCallResponse.isSucceeded()) {
                loginApi = new LoginApi(registerApi.getNick(),
                        registerApi.getPassword());
                NetworkMgr.getInstance().startSync(loginApi);
            } else if (++registerRetries <= 5) {
                // A registration failure appends one random digit to the nick and retries, at most
                // five times. For example, "abc" becomes "abc7", then "abc73".
                String newNick = registerApi.getNick()
                        + new Random().nextInt(10);
                registerApi.setNick(newNick);
                NetworkMgr.getInstance().startSync(registerApi);
            } else {
                // Reached on the sixth failure in a row: the first attempt plus five retries.
                showToast("登录失败");
            }
        }
	}

    /**
     * Needs a non-null currentAccount; the social flow returns before any login request when it is
     * null. Resetting the counter gives each registration its own five retries.
     */
    private void snsRegister() {
        registerApi = new RegisterApi(currentAccount.getUserName(), generatePassword());
        registerRetries = 0;
        registerApi.setAvatarUrl(currentAccount.getAccountIconUrl());
        NetworkMgr.getInstance().startSync(registerApi);
    }

    private static String generatePassword() {
        // 80 random bits written in base 32 give at most 16 characters, and fewer when the leading
        // digits are zero. The password is never shown; the follow-up login reads it back from
        // registerApi.
        return new BigInteger(80, new SecureRandom()).toString(32);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		initCmp();
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		// Unregistering stops NetworkMgr from delivering responses to a destroyed activity.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		super.onDestroy();
	}

	private void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

    /**
     * One listener per platform button, holding the platform it starts.
     */
    private class SnsClickListener implements View.OnClickListener {
        private SHARE_MEDIA media;

        public SnsClickListener(SHARE_MEDIA media) {
            this.media = media;
        }

        /**
         * Takes the first account whose platform string matches the chosen platform. If none
         * matches, currentAccount keeps any earlier value.
         */
        private void checkAccount(List<SnsAccount> accounts) {
            switch (media) {
                case SINA:
                    for (SnsAccount acc : accounts) {
                        if (acc.getPlatform() != null && acc.getPlatform().equals("sina")) {
                            currentAccount = acc;
                            break;
                        }
                    }
                    break;
                case QZONE:
                    for (SnsAccount acc : accounts) {
                        if (acc.getPlatform() != null && acc.getPlatform().equals("qzone")) {
                            currentAccount = acc;
                            break;
                        }
                    }
                    break;
                case TENCENT:
                    for (SnsAccount acc : accounts) {
                        if (acc.getPlatform() != null && acc.getPlatform().equals("tencent")) {
                            currentAccount = acc;
                            break;
                        }
                    }
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Each click makes a new controller and stores it in the field so onActivityResult can
            // reach its SSO handler.
            controller = UMServiceFactory.getUMSocialService(
                    getClass().getName(), RequestType.SOCIAL);
            controller.doOauthVerify(LoginActivity.this, media,
                    new SocializeListeners.UMAuthListener() {

                        // An OAuth start, error or cancel shows nothing and sends no request.
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onError(SocializeException e, SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onComplete(Bundle value, SHARE_MEDIA platform) {
                            // Runs only after OAuth completes; fetching the linked accounts shows
                            // a progress dialog until onComplete.
                            controller.getUserInfo(LoginActivity.this, new SocializeListeners.FetchUserListener() {
                                @Override
                                public void onStart() {
                                    hideProgress();
                                    progress = ProgressDialog.show(
                                            LoginActivity.this, "请稍候", "正在读取应用平台信息...", false, true);
                                }

                                @Override
                                public void onComplete(int status, SocializeUser socialUser) {
                                    hideProgress();
                                    if (socialUser != null) {
                                        accounts = socialUser.mAccounts;
                                        checkAccount(accounts);
                                    }
                                    // With no account found yet (a failed fetch, or none on the
                                    // chosen platform), the login ends here.
                                    if (currentAccount == null) {
                                        showToast("登录失败");
                                        return;
                                    }
                                    // The platform code is kept in snsType so a later bind uses
                                    // the same value as this login.
                                    if (media == SHARE_MEDIA.QZONE) {
                                        loginByThirdPartyApi = new LoginByThirdPartyApi(2, currentAccount.getUsid());
                                        snsType = 2;
                                        trackEvent(GA_PREFIX, GA_PREFIX + "login_qq");
                                    } else if (media == SHARE_MEDIA.SINA) {
                                        loginByThirdPartyApi = new LoginByThirdPartyApi(1, currentAccount.getUsid());
                                        snsType = 1;
                                        trackEvent(GA_PREFIX, GA_PREFIX + "weibo");
                                    } else if (media == SHARE_MEDIA.TENCENT) {
                                        loginByThirdPartyApi = new LoginByThirdPartyApi(3, currentAccount.getUsid());
                                        snsType = 3;
                                        trackEvent(GA_PREFIX, GA_PREFIX + "login_tencent");
                                    }
                                    // Stays null only when the platform is none of the three
                                    // handled above.
                                    if (loginByThirdPartyApi != null) {
                                        NetworkMgr.getInstance().startSync(loginByThirdPartyApi);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                        }
                    });
        }
    }

    private LoginByThirdPartyApi loginByThirdPartyApi;
    private RegisterApi registerApi;
    /**
     * Counts registration failures since the last snsRegister.
     */
    private int registerRetries;
    private List<SnsAccount> accounts;
    /**
     * Outlives one attempt, so it can trigger a bind after a later password login.
     */
    private SnsAccount currentAccount;
    private int snsType;
    /**
     * Package-private and null until the first platform click.
     */
    UMSocialService controller = null;
}
