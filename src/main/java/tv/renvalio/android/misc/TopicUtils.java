/*
 * Stores and reads, for each user, whether they voted on a topic. The flag is kept in the
 * CachedData store under the key "Topic.Voted:<topic id>:<user id>", so each account keeps its own
 * answer. Both methods do nothing unless an account is logged in and has a non-empty user id.
 */
package tv.renvalio.android.misc;

import android.text.TextUtils;

import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.Topic;

public class TopicUtils {
    /**
     * 当前用户是否已投票
     */
    public static boolean isCurrentUserVoted(Topic topic) {
        boolean ret = false;
        if (AccountManager.getInstance().isLogin() && topic != null) {
            String me = AccountManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(me)) {
                CachedData voted = CachedData.readFromDatabase("Topic.Voted:" + topic.get_id() + ":" + me);
                if (voted != null) {
                    // The stored value is read back from its string form: only "true", in any
                    // case, gives true.
                    ret = Boolean.parseBoolean(voted.getData().toString());
                }
            }
        }
        return ret;
    }

    public static void setCurrentUserVoted(Topic topic, boolean isVoted) {
        if (AccountManager.getInstance().isLogin()) {
            String me = AccountManager.getInstance().getUserId();
            if (!TextUtils.isEmpty(me)) {
                CachedData voted = new CachedData();
                voted.setData(isVoted);
                voted.setUpdatedAt(System.currentTimeMillis());
                voted.save(DataMgr.getInstance(), "Topic.Voted:" + topic.get_id() + ":" + me);
            }
        }
    }

}
