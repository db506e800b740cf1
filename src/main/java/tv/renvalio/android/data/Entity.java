/*
 * Gives every server record its id and makes each subclass say how it turns into columns for an
 * insert and for an update.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Base of the records the server sends and the settings store keeps. The id is the server's
 * "_id".
 */
public abstract class Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    /**
     * Both accessors carry the name, so Jackson reads and writes the id as _id.
     */
    @JsonProperty("_id")
    public String getId() {
        return id;
    }

    @JsonProperty("_id")
    public void setId(String id) {
        this.id = id;
    }

    public abstract ContentValues toContentValues();

    public abstract ContentValues toUpdateContentValues();
}
