/*
 * Represents a user account as an Entity, with profile fields such as nickname, gender, avatar and
 * score, counts tied to created topics, and linked third-party accounts. The only logic is
 * getAvatarUrl, which merges the two avatar sources into one string. As with the other entities,
 * both ContentValues conversions return null.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.List;

public class User extends Entity {
    private static final long serialVersionUID = 2L;

    /**
     * Codes for the gender field; because that field is an int defaulting to 0, a user whose
     * gender was never set reads as GENDER_UNKNOWN.
     */
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_UNKNOWN = 0;

    private Avatar avatar;
    private String avatarUrl;
    private int createdTopicCount;
    private int deviceCount;
    private int gender;
    /**
     * Stored as received; no method here compares it with createdTopicCount.
     */
    private int nextLevelNeededCreatedTopicCount;
    private String nick;

    private String password;
    /**
     * Flag kept separately from the password field; setting password does not change it.
     */
    private boolean passwordExist;
    private int score;
    private List<ThirdPartyAccount> thirdPartyAccounts;
    /**
     * Primitive long, so an unset id reads as 0 and is never null.
     */
    private long weiboId;

    public Avatar getAvatar() {
        return avatar;
    }

    /**
     * Prefers avatarUrl when it is non-empty, then the Avatar's own URL, then ""; e.g. avatarUrl
     * null and avatar null give "", while avatarUrl "" with an avatar set returns avatar.getUrl().
     */
    public String getAvatarUrl() {
        if (!TextUtils.isEmpty(avatarUrl)) {
            return avatarUrl;
        } else if (avatar != null) {
            return avatar.getUrl();
        } else {
            return "";
        }
    }

    public int getCreatedTopicCount() {
        return createdTopicCount;
    }

    public int getDeviceCount() {
        return deviceCount;
    }

    public int getGender() {
        return gender;
    }

    public int getNextLevelNeededCreatedTopicCount() {
        return nextLevelNeededCreatedTopicCount;
    }

    public String getNick() {
        return nick;
    }

    public String getPassword() {
        return password;
    }

    public int getScore() {
        return score;
    }

    public List<ThirdPartyAccount> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    public long getWeiboId() {
        return weiboId;
    }

    public boolean isPasswordExist() {
        return passwordExist;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCreatedTopicCount(int createdTopicCount) {
        this.createdTopicCount = createdTopicCount;
    }

    public void setDeviceCount(int deviceCount) {
        this.deviceCount = deviceCount;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNextLevelNeededCreatedTopicCount(int nextLevelNeededCreatedTopicCount) {
        this.nextLevelNeededCreatedTopicCount = nextLevelNeededCreatedTopicCount;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordExist(boolean passwordExist) {
        this.passwordExist = passwordExist;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setThirdPartyAccounts(List<ThirdPartyAccount> thirdPartyAccounts) {
        this.thirdPartyAccounts = thirdPartyAccounts;
    }

    public void setWeiboId(long weiboId) {
        this.weiboId = weiboId;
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
