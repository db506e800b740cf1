/*
 * Records one vote on a topic, linking the topic by topicId and the voter by ownerId, ownerType
 * and an optional embedded User, all as plain serializable fields.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class TopicVote implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Same value as the int default of ownerType, so a vote with no owner type set reads as cast
     * by a user.
     */
    public final static int OWNER_TYPE_USER = 0;

    private String _id;
    private User owner;
    private String ownerId;
    private int ownerType;
    private String topicId;

    public String get_id() {
        return _id;
    }

    public User getOwner() {
        return owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public String getTopicId() {
        return topicId;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
