/*
 * Holds four strings for an app install entry (install URL, message, name and URL prefix), set and
 * read through plain accessors.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

import java.io.Serializable;

public class AppInstallConfigItem extends Entity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String installUrl;
	private String message;
	private String name;
	private String urlPrefix;

	public String getInstallUrl() {
		return installUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getName() {
		return name;
	}

	public String getUrlPrefix() {
		return urlPrefix;
	}

	public void setInstallUrl(String installUrl) {
		this.installUrl = installUrl;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	/**
	 * Returns null, like the update variant below, so no column values come from this item.
	 */
	@Override public ContentValues toContentValues() { return null; }

	@Override public ContentValues toUpdateContentValues() { return null; }

}
