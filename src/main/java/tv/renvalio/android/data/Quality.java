/*
 * Pairs a display text with an Integer type code; the type can be null. It is an Entity whose
 * content-value builders both return null.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

public class Quality extends Entity {
    private static final long serialVersionUID = 1L;

    private String text;
    private Integer type;

    public String getText() {
        return text;
    }

    public Integer getType() {
        return type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(Integer type) {
        this.type = type;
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
