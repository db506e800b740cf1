/*
 * Read-only record of one promoted app: its title, description, icon and url, each exposed through
 * a plain getter.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * An app promoted in the mine tab.
 */
public class PromotedApp implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String desc;
	private String icon;
	private String url;

	public String getTitle() { return title; }

	public String getDesc() { return desc; }

	public String getIcon() { return icon; }

	public String getUrl() { return url; }
}
