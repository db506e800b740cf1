/*
 * A registered device record whose only data is the inherited id. It is kept whole as the
 * NAME_DEVICE setting, and both column conversions return null.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * This device as the server registered it; its id goes with every call.
 */
public class Device extends Entity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override public ContentValues toContentValues() { return null; }
	@Override public ContentValues toUpdateContentValues() { return null; }
}
