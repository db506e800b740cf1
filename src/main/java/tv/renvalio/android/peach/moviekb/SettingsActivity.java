/*
 * Runs a settings screen that shows the signed-in user's nick and avatar, handles login, nick
 * editing and logout, binds or unbinds three social platforms, toggles downloads over mobile
 * networks, clears caches, picks a download folder, shares the app and shows the version. Account
 * state lives in the AccountManager singleton, and checkAuthState and loadUserInfo re-read it into
 * the views after login results and logout. Network results arrive through onApiCallFinished,
 * which picks a branch by comparing the response's API object by reference with the logoutApi,
 * bindApi, unbindApi and userUpdateApi fields. The activity registers itself as a NetworkMgr
 * listener in onCreate and removes itself in onDestroy. Cache clearing runs on a worker thread and
 * posts CACHE_FINISH to the handler, which closes the progress dialog on the UI thread.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SnsAccount;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.renvalio.android.api.BindThirdPartyApi;
import tv.renvalio.android.api.LogoutApi;
import tv.renvalio.android.api.UnbindThirdPartyApi;
import tv.renvalio.android.api.UserUpdateApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.DataCleanMgr;
import tv.renvalio.android.data.ThirdPartyAccount;
import tv.renvalio.android.data.User;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.UmengUtils;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.android.ocher.view.CallbackBundle;
import tv.renvalio.android.ocher.view.OpenFileDialog;
import tv.renvalio.hhdownloadmanager.constant.IntentKeyConstants;
import tv.renvalio.hhdownloadmanager.service.HHDownloadService;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SettingsActivity extends BaseActivity implements
NetworkMgr.OnApiCallFinishedListener{
	/**
	 * Request code used for both LoginActivity and EditUserActivity; onActivityResult refreshes
	 * the user and binding views only when this code comes back with
	 * LoginActivity.RESULT_CODE_LOGIN.
	 */
	private static final int REQUEST_LOGIN = 188;
	/**
	 * Platform code set as a side effect of checkAccount (1 for sina, 2 for qzone, 3 for tencent)
	 * and read right after it to build the BindThirdPartyApi, so checkAccount must run before the
	 * bind request is built.
	 */
	private int typeSns;
	private LogoutApi logoutApi;
	private TextView userName;
	private ImageView userPhoto;
	private SharedPreferences sharedPreferences;
	/**
	 * Editor kept from onCreate and reused by the network toggle; each write is followed by apply,
	 * which saves in the background.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * In-memory copy of the "3G" preference, loaded in onCreate with false as the default, so
	 * mobile-network downloads stay off until the user accepts the warning.
	 */
	private boolean is3GAllowed;
	/**
	 * Shared between the cache-clearing click handler, which shows it, and the handler, which
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private static final int CACHE_FINISH = 234;
	private static final String GA_PREFIX = "setup";

	private UserUpdateApi userUpdateApi;

	/**
	 * Recreated for every successful bind, so onApiCallFinished can recognise the reply to that
	 * request by reference.
	 */
	private BindThirdPartyApi bindApi;
	/**
	 * Created once in onCreate and reused; authSNS sets the platform type on it before each unbind
	 * request.
	 */
	private UnbindThirdPartyApi unbindApi;
	/**
	 * Social service keyed by this class's name; it drives OAuth, user-info lookup, SSO callbacks
	 * and sharing.
	 */
	private UMSocialService controller;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CACHE_FINISH) {
				// The null and isShowing checks cover a dialog that was never created or has
				// already been closed.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Label for the current download folder; the folder chooser callback updates it.
	 */
	private TextView currrentDownloadPath;
	
	/**
	 * Toggles one platform binding for the given label. Logged out, it opens LoginActivity with
	 * type under "keyword". With a binding for type, it asks before unbinding. Otherwise it runs
	 * OAuth, fetches the social user, picks the account for platform and sends a bind request.
	 * type must pair with platform the way checkAccount maps them, e.g. 1 with SINA.
	 */
	private void authSNS(final TextView textView, final int type, final SHARE_MEDIA platform, final String desc) {
		if (AccountManager.getInstance().isLogin()) {
			ThirdPartyAccount thirdAccount = AccountManager.getInstance().getThirdPartyAccount(type);
			if (thirdAccount != null) {
				new AlertDialog.Builder(SettingsActivity.this).setTitle("提示").setMessage("确定解除"+desc+"的账号关联吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The shared unbindApi is pointed at this platform before sending. The
						// label is reset at once, without waiting for the server;
						// onApiCallFinished later stores the returned user.
						unbindApi.setT(type);
						NetworkMgr.getInstance().startSync(unbindApi);
						textView.setText("点击绑定");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
			} else {
				// No binding yet, so the OAuth flow starts; its result arrives through this
				// listener, partly via onActivityResult when SSO is used.
				controller.doOauthVerify(SettingsActivity.this, platform, new SocializeListeners.UMAuthListener() {
	
					@Override
					public void onStart(SHARE_MEDIA arg0) {
						
					}
	
					@Override
					public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
						Log.e(GA_PREFIX, arg0.toString());
					}
	
					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA arg1) {
						// A null bundle carries no auth data and is reported as a failed bind.
						if (bundle != null) {
							controller.getUserInfo(SettingsActivity.this, new SocializeListeners.FetchUserListener() {
								
								@Override
								public void onStart() {
									
								}
								
								@Override
								public void onComplete(int status, SocializeUser socialUser) {
									// At least one account is needed; if the list holds accounts
									// but none for this platform, checkAccount returns null and no
									// message is shown.
									if (socialUser != null && socialUser.mAccounts != null && socialUser.mAccounts.size() >= 1) {
										List<SnsAccount> accounts = socialUser.mAccounts;
										SnsAccount userAccount = checkAccount(accounts, platform);
										if (userAccount != null) {
											Toast.makeText(SettingsActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
											textView.setText(userAccount.getUserName());
											// typeSns was just set by checkAccount from platform,
											// not from the type argument; the two agree for the
											// three rows wired in onCreate.
											bindApi = new BindThirdPartyApi(typeSns, userAccount.getUsid());
											bindApi.setNick(AccountManager.getInstance().getNick());
											JSONObject extraInfo = new JSONObject();
											try {
												// The account object is stored under "SnsAccount"
												// and the whole object's string form is sent as
												// extra info; on a JSONException the request is not
												// sent and only the stack trace is printed.
												extraInfo.putOpt("SnsAccount", userAccount);
												bindApi.setExtraInfo(extraInfo.toString());
												NetworkMgr.getInstance().startSync(bindApi);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {
										Toast.makeText(SettingsActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
									}
								}
							});
						} else {
							Toast.makeText(SettingsActivity.this, "绑定失败", Toast.LENGTH_SHORT).show();
						}
					}
	
					@Override
					public void onCancel(SHARE_MEDIA arg0) {
						
					}
					
				});
			}
		} else {
			// The login screen gets the platform type under "keyword", and its result is handled
			// in onActivityResult.
			Intent intent = new Intent(SettingsActivity.this,LoginActivity.class);
			intent.putExtra("keyword", type);
			startActivityForResult(intent,REQUEST_LOGIN);
		}
	}
	
	/**
	 * Returns the first account whose platform string is "sina", "qzone" or "tencent" to match
	 * media, or null when none matches or media is another value. It sets typeSns to 1, 2 or 3 for
	 * those three media even when no account matches. The TENCENT case runs on into default, which
	 * only breaks.
	 */
	private SnsAccount checkAccount(List<SnsAccount> accounts, SHARE_MEDIA media) {
		SnsAccount currentAccount = null;
		switch (media) {
			case SINA:
				for (SnsAccount account : accounts) {
					if (account.getPlatform() != null && account.getPlatform().equals("sina")) {
						currentAccount = account;
						break;
					}
				}
				typeSns = 1;
				break;
			case QZONE:
				for (SnsAccount account : accounts) {
					if (account.getPlatform() != null && account.getPlatform().equals("qzone")) {
						currentAccount = account;
						break;
					}
				}
				typeSns = 2;
				break;
			case TENCENT:
				for (SnsAccount account : accounts) {
					if (account.getPlatform() != null && account.getPlatform().equals("tencent")) {
						currentAccount = account;
						break;
					}
				}
				typeSns = 3;
			default:
				break;
		}
		return currentAccount;
	}
	
	/**
	 * Each label shows the bound account's nick, or the bind prompt when unbound or logged out;
	 * codes 2, 1 and 3 feed the QQ space, Weibo and Tencent labels.
	 */
	private void checkAuthState() {
		if (AccountManager.getInstance().isLogin()) {
			if (AccountManager.getInstance().getThirdPartyAccount(2) == null) {
				((TextView)findViewById(R.id.QQSpaceState)).setText("点击绑定");
			} else {
				((TextView)findViewById(R.id.QQSpaceState)).setText(AccountManager.getInstance().getThirdPartyAccount(2).getNick());
			}
			
			if (AccountManager.getInstance().getThirdPartyAccount(1) == null) {
				((TextView)findViewById(R.id.WeiboState)).setText("点击绑定");
			} else {
				((TextView)findViewById(R.id.WeiboState)).setText(AccountManager.getInstance().getThirdPartyAccount(1).getNick());
			}
			
			if (AccountManager.getInstance().getThirdPartyAccount(3) == null) {
				((TextView)findViewById(R.id.TencentState)).setText("点击绑定");
			} else {
				((TextView)findViewById(R.id.TencentState)).setText(AccountManager.getInstance().getThirdPartyAccount(3).getNick());
			}
		} else {
			((TextView)findViewById(R.id.WeiboState)).setText("点击绑定");
			((TextView)findViewById(R.id.QQSpaceState)).setText("点击绑定");
			((TextView)findViewById(R.id.TencentState)).setText("点击绑定");
		}
	}
	
	/**
	 * Loads the avatar through ImageLoader only when the URL is non-null and non-empty; when
	 * logged out only the name changes, and resetUserInfo resets the photo.
	 */
	private void loadUserInfo() {
		if (AccountManager.getInstance().isLogin()) {
			userName.setText(AccountManager.getInstance().getNick());
			String avatarUrl = AccountManager.getInstance().getAvatarUrl();
			if (avatarUrl != null && !"".equals(avatarUrl))
				ImageLoader.getInstance().displayImage(avatarUrl, userPhoto);
		} else {
			userName.setText("点击登录");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorization results come back through this activity and are handed to the social
		// SDK handler for this request code, so it can finish the OAuth flow started in authSNS.
		UMSsoHandler ssoHandler = controller.getConfig().getSsoHandler(requestCode);
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// EditUserActivity also returns under REQUEST_LOGIN, so any result carrying
		// RESULT_CODE_LOGIN reloads both the user view and the binding labels.
		if (requestCode == REQUEST_LOGIN && resultCode == LoginActivity.RESULT_CODE_LOGIN) {
			loadUserInfo();
			checkAuthState();
		}
	}
	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		if (response.getApi() == logoutApi) {
			resetUserInfo();
		} else if (response.getApi() == bindApi) {
			// Bind and unbind both return the updated user, stored by logging it in again so
			// getThirdPartyAccount sees the change; a null payload leaves the stored account as it
			// was.
			if (response.getData() != null) {
				User user = (User) response.getData();
				AccountManager.getInstance().login(user);
			}
		} else if (response.getApi() == unbindApi) {
			if (response.getData() != null) {
				User user = (User) response.getData();
				AccountManager.getInstance().login(user);
			}
		} else if (response.getApi() == userUpdateApi) {
			// On success the nick sent with the request is copied into the stored user and the
			// label; on failure a nick-taken message is shown. The keyboard is hidden in both
			// cases.
			if (response.isSucceeded()
					&& response.getData() != null) {
				User user = AccountManager.getInstance().getUser();
				if (user != null) {
					user.setNick(userUpdateApi.getNick());
					AccountManager.getInstance().login(user);
				}
				userName.setText(userUpdateApi.getNick());
				
			} else {
				Toast.makeText(this, "昵称已被占用，修改失败。", Toast.LENGTH_LONG).show();
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
		}
	}
	/**
	 * Acts only while still logged in, so a repeated logout reply changes nothing. checkAuthState
	 * runs after logout so all three labels fall back to the bind prompt.
	 */
	private void resetUserInfo() {
		if (AccountManager.getInstance().isLogin()) {
			userName.setText("点击登录");
			userPhoto.setImageResource(R.drawable.set_user);
			AccountManager.getInstance().logout();
			checkAuthState();
		}
	}
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops NetworkMgr from calling back into this
		// finished activity's views.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(
				SettingsActivity.this);
		super.onDestroy();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller is created before any click handler or onActivityResult can use it.
		controller = UMServiceFactory.getUMSocialService(getClass().getName(), RequestType.SOCIAL);
		setContentView(R.layout.settings);
		// checkAuthState only looks up views by id, so it can run before userName and userPhoto
		// are assigned; loadUserInfo needs those fields and runs after them.
		checkAuthState();
		userName = (TextView) findViewById(R.id.UserName);
		userPhoto=(ImageView)findViewById(R.id.UserPhoto);
		findViewById(R.id.BtnBack).setOnClickListener(
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						SettingsActivity.this.finish();
					}
				});

		
		loadUserInfo();
		
		findViewById(R.id.Feedback).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								FeedbackActivity.class);
						SettingsActivity.this.startActivity(intent);
						trackEvent(GA_PREFIX, "feedback");
					}
				});

		((TextView) findViewById(R.id.AboutUsText))
				.setText(Config.SETTINGS_ABOUT_US_TEXT);
		findViewById(R.id.AboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = UmengUtils.getStringValue(SettingsActivity.this,Config.UMENG_KEY_ABOUT_US_URL,"http://studio.example/page/opportunity/");
				Intent intent = new Intent(SettingsActivity.this, PageActivity.class);
				intent.putExtra("title", Config.SETTINGS_ABOUT_US_TEXT);
				intent.putExtra("pageUrl", url);
				startActivity(intent);
				trackEvent(GA_PREFIX, "about");
			}
		});

		// Logged in, a two-item list offers nick editing through EditUserActivity or logout after
		// a confirmation; logged out, the login screen opens.
		findViewById(R.id.UserBtn).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AccountManager.getInstance() != null
								&& AccountManager.getInstance().isLogin()) {
							new AlertDialog.Builder(SettingsActivity.this)
									.setItems(new String[] { "修改昵称", "退出登录" },
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													switch (which) {
													case 0:
														Intent intent=new Intent(getApplicationContext(),EditUserActivity.class);
														startActivityForResult(intent,REQUEST_LOGIN);
														break;
													case 1:
														new AlertDialog.Builder(SettingsActivity.this)
																.setMessage("退出登录？")
																.setPositiveButton("确定", new DialogInterface.OnClickListener() {
																	
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// A new LogoutApi per logout lets onApiCallFinished
																		// match this particular reply and call
																		// resetUserInfo.
																		logoutApi=new LogoutApi();
																		NetworkMgr.getInstance().startSync(logoutApi);
																		NetworkMgr.getInstance().addOnApiCallFinishedListener(SettingsActivity.this);
																	}
																})
																.setNegativeButton("取消", new DialogInterface.OnClickListener() {
																	
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																}).show();
														break;
													default:
														break;
													}
												}
											}).show();
						} else {
							Intent intent=new Intent(SettingsActivity.this,LoginActivity.class);
							startActivityForResult(intent,REQUEST_LOGIN);
						}
					}
				});

		// Private preferences file "Setting"; key "3G" holds whether downloads may use mobile
		// networks.
		sharedPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
		editor = sharedPreferences.edit();
		is3GAllowed = sharedPreferences.getBoolean("3G", false);

		if (is3GAllowed == true) {
			((ImageView) findViewById(R.id.WifiIcon))
					.setImageResource(R.drawable.network_open);
		}
		findViewById(R.id.WifiIcon).setOnClickListener(
				new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning the permission off needs no confirmation; turning it on needs
						// the data-charge warning accepted, and cancelling leaves the flag,
						// preference and icon unchanged.
						if (is3GAllowed == true) {

							((ImageView) findViewById(R.id.WifiIcon))
									.setImageResource(R.drawable.network_close);

							is3GAllowed = false;

							editor.putBoolean("3G", is3GAllowed);
							editor.apply();
							// The download service is told at once so it follows the new setting.
							// is_wifi_only is always the inverse of is3GAllowed.
							Intent intent = new Intent(getApplicationContext(), HHDownloadService.class);
					    	intent.putExtra("type", IntentKeyConstants.Types.WIFI_ONLY);
					    	intent.putExtra("is_wifi_only", true);
					    	startService(intent);

						} else {
							new AlertDialog.Builder(SettingsActivity.this)
							.setTitle("警告")
							.setMessage("使用2G/3G网络离线播放，会产生流量费用，确定使用").setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											((ImageView) findViewById(R.id.WifiIcon))
													.setImageResource(R.drawable.network_open);
											is3GAllowed = true;
											editor.putBoolean("3G", is3GAllowed);
											editor.apply();
											
											// Same service message as the off branch, but with
											// is_wifi_only false to match is3GAllowed now being
											// true.
											Intent intent = new Intent(getApplicationContext(), HHDownloadService.class);
									    	intent.putExtra("type", IntentKeyConstants.Types.WIFI_ONLY);
									    	intent.putExtra("is_wifi_only", false);
									    	startService(intent);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

						}

					}
				});


		findViewById(R.id.Copyright).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(SettingsActivity.this, PageActivity.class);
						intent.putExtra("title", "版权通知");
						intent.putExtra("pageUrl",
								"http://studio.example/page/video_copyright_issue/");

						startActivity(intent);

						trackEvent(GA_PREFIX, "banquan");
					}
				});
		// Sharing text comes from the online config parameter; it is posted to Sina, Tencent and
		// QZone in one call, and the success toast is shown whenever the listener completes,
		// whatever the status.
		findViewById(R.id.ShareToFriend).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String sharingText = MobclickAgent.getConfigParams(SettingsActivity.this,
						Config.UMENG_KEY_WEIBO_SHARING_APP);
				if(controller==null){
					controller=UMServiceFactory.getUMSocialService(getClass().getName(), RequestType.SOCIAL);
				}
				controller.setShareContent(sharingText);
				controller.postShareMulti(getApplicationContext(), new SocializeListeners.MulStatusListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onComplete(MultiStatus msg, int st, SocializeEntity eneity) {
						Toast.makeText(SettingsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					}
				}, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE);
				
				trackEvent(GA_PREFIX, "share");
				
			}});

		// Memory cache, disc cache, the "image/" cache directory and application data are cleared
		// off the UI thread; the CACHE_FINISH message then closes the progress dialog.
		findViewById(R.id.ClearCache).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(GA_PREFIX, "clean");
				dialog = ProgressDialog.show(SettingsActivity.this, "请稍候",
						"正在清除离线");
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImageLoader.getInstance().getMemoryCache().clear();
						ImageLoader.getInstance().clearDiscCache();
						File cacheDir = StorageUtils.getOwnCacheDirectory(
								SettingsActivity.this, "image/");
						DataCleanMgr.deleteFilesByDirectory(cacheDir);
						DataCleanMgr.cleanApplicationData(SettingsActivity.this);
						handler.sendEmptyMessage(CACHE_FINISH);
					}
				}).start();

			}
		});
		
		// Each platform row passes its label, platform code, SDK media and display name to
		// authSNS; code and media must pair as checkAccount expects.
		findViewById(R.id.WeiboLine).setOnClickListener(new View.OnClickListener() {
			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View view) {
				authSNS((TextView) findViewById(R.id.WeiboState), 1, SHARE_MEDIA.SINA, "新浪微博");
				
				trackEvent(GA_PREFIX, "sina");
			}
		});

		findViewById(R.id.QQSpaceSNS).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						authSNS((TextView) findViewById(R.id.QQSpaceState), 2, SHARE_MEDIA.QZONE, "QQ");
						
						trackEvent(GA_PREFIX, "qq");
					}
				});
		findViewById(R.id.TecentSNS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				authSNS((TextView) findViewById(R.id.TencentState), 3, SHARE_MEDIA.TENCENT, "腾讯微博");
				
				trackEvent(GA_PREFIX, "tencent");
			}
		});
		
		findViewById(R.id.ChooseSDCard).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// showDialog builds the dialog through onCreateDialog on first use and
						// calls onPrepareDialog before each showing.
						showDialog(openfileDialogId);
					}
				});
		
		currrentDownloadPath = (TextView) findViewById(R.id.setting_currentDownloadPath_text);
		// Shows the saved base path when the screen opens; the folder chooser changes it later.
		currrentDownloadPath.setText(VideoDownloadUtils.getBasePath(getApplicationContext()));
		
		// Builds "版本: " + AppVersion + "(" + versionCode + " " + channel + ")"; for example
		// version "1.0", code 7 and channel "x" give "版本: 1.0(7 x)". A failed package lookup puts
		// 0 in place of the code.
		StringBuilder versionBuilder = new StringBuilder("版本: ")
				.append(getString(R.string.AppVersion) + "(");
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionBuilder.append(pinfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			versionBuilder.append(0);
		}
		try {
			ApplicationInfo appi = getPackageManager().getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// The channel is read from the manifest meta-data under UMENG_CHANNEL; string
			// concatenation turns a missing value into the text "null".
			Bundle bundle = appi.metaData;
			versionBuilder.append(" " + bundle.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
		}
		versionBuilder.append(")");
		((TextView) findViewById(R.id.VersionText)).setText(versionBuilder
				.toString());
		
	    // Created before the listener is registered and before any row can start an unbind.
	    unbindApi = new UnbindThirdPartyApi();
		
		// Added here and removed in onDestroy; the logout path also registers this listener.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);

		trackPageView("setup");
	}
	
	/**
	 * Id passed to showDialog by the ChooseSDCard row; onCreateDialog builds a dialog only for
	 * this id.
	 */
	int openfileDialogId = 1; /*打开文件的id*/  
	/**
	 * Builds the folder chooser with an icon map and a ".wav;" filter; any other id returns null.
	 * The callback shows the picked path in the label and window title, then saves it with
	 * VideoDownloadUtils.setBasePath.
	 */
	protected Dialog onCreateDialog(int id) {
		
    	Dialog dialog=null;
        if(id==openfileDialogId){
            Map<String, Integer> images = new HashMap<String, Integer>();
            images.put("/", R.drawable.filedialog_root);   // 根目录图标
            images.put("当前选择目录..", R.drawable.filedialog_folder_up);    //返回上一层的图标
            images.put(".", R.drawable.filedialog_folder);       //文件夹图标
            images.put("wav", R.drawable.filedialog_wavfile);  //wav文件图标
            images.put("", R.drawable.filedialog_root);     // 其他图标设置
            dialog = OpenFileDialog.createDialog(id, this, "请选择文件夹", new CallbackBundle() {

				@Override
				public void callback(Bundle bundle) {
					// The chooser hands back the chosen directory under the "path" key.
					String filepath = bundle.getString("path");
					currrentDownloadPath.setText(filepath); //文件的路径
		            SettingsActivity.this.setTitle(filepath);
		            VideoDownloadUtils.setBasePath(filepath, SettingsActivity.this.getApplicationContext());
				}
			}, ".wav;", images) ; //images:是各个文件夹对应的图像的map。
        }
        return dialog;
    }
    
    /**
     * Converts 320 by 480 dp into pixels for the current screen density and writes them into the
     * dialog window's layout attributes.
     */
    protected void onPrepareDialog(int id, Dialog dialog) { //定制dialog的大小  
        WindowManager wm = this.getWindowManager();  
        wm.getDefaultDisplay();  
        
        WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();  
        lp.width = DensityUtil.dip2px(this, 320);     //宽  
        lp.height =DensityUtil.dip2px(this, 480);     //高  
    }
}
