/*
 * Serializable holder of two wording strings, one for creating a topic and one for commenting on
 * it. It contains only getters and setters.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class ScoreAchievementWording implements Serializable {
    private static final long serialVersionUID = 1L;

    private String createTopic;
    private String createTopicComment;

    public String getCreateTopic() {
        return createTopic;
    }

    public String getCreateTopicComment() {
        return createTopicComment;
    }

    public void setCreateTopic(String createTopic) {
        this.createTopic = createTopic;
    }

    public void setCreateTopicComment(String createTopicComment) {
        this.createTopicComment = createTopicComment;
    }
}
