/*
 * Keeps the signed-in User in a lazily created singleton. The user is loaded from the "User"
 * setting on first access, and that setting is written on login and removed on logout. Getters
 * read the in-memory user and fall back to null, an empty string or 0 when nobody is logged in.
 */
package tv.renvalio.android.app;

import android.text.TextUtils;

import java.util.List;

import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Setting;
import tv.renvalio.android.data.ThirdPartyAccount;
import tv.renvalio.android.data.User;

public class AccountManager {
	private static AccountManager _instance;
	private User user;
	
	public static AccountManager getInstance() {
		if (_instance == null)
			_instance = new AccountManager();
		return _instance;
	}

	private AccountManager() {
		Setting setting = DataMgr.getInstance().getSetting("User");
		if (setting != null)
			user = (User) setting.getValue();
	}

	public List<ThirdPartyAccount> getThirdPartyAccounts() {
		return user == null ? null : user.getThirdPartyAccounts();
	}

	/**
	 * Scans the list in order and returns the first account whose getT() equals type; returns null
	 * when there is no user, no list or no match.
	 */
	public ThirdPartyAccount getThirdPartyAccount(int type) {
		if (getThirdPartyAccounts() != null && getThirdPartyAccounts().size() >= 1) {
			for (int i = 0; i < getThirdPartyAccounts().size(); i++) {
				ThirdPartyAccount account = getThirdPartyAccounts().get(i);
				if (type == account.getT()) {
					return account;
				}
			}
		}
		return null;
	}
	
	public String getAvatarUrl() {
		// Prefers the user's avatarUrl, then the avatar object's url, and returns "" when neither
		// is non-empty or there is no user.
		return (user != null && !TextUtils.isEmpty(user.getAvatarUrl())) ? user.getAvatarUrl() : (user != null && user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getUrl())) ? user.getAvatar().getUrl() : "";
	}

	public int getGender() {
		return user != null ? user.getGender() : 0;
	}	
	
	public String getNick() {
		return user != null ? user.getNick() : "";
	}	
	
	public String getUserId(){
		return user != null ? user.getId() : "";
	}
	
	public User getUser() {
		return user;
	}

	public boolean isLogin() {
		return user != null;
	}

	public void login(User user) {
		this.user = user;
		DataMgr.getInstance().updateSetting(new Setting("User", user));
	}

	public void logout() {
		this.user = null;
		DataMgr.getInstance().removeSetting("User");
	}
}
