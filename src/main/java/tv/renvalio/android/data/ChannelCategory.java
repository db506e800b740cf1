/*
 * Describes a channel category by name and icon URL, with included, excluded and filter string
 * lists plus a list of ChannelCategoryTag entries that carry their own include and exclude lists.
 */
package tv.renvalio.android.data;

import java.io.Serializable;
import java.util.List;

public class ChannelCategory implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Declared as List, so Java serialization of a category succeeds only when the lists assigned
	 * are serializable implementations such as ArrayList.
	 */
	private List<String> excluded;
	private List<String> filter;
	private String iconUrl;
	private List<String> included;
	private String name;
	private List<ChannelCategoryTag> tags;

	public List<String> getExcluded() {
		return excluded;
	}

	public List<String> getFilter() {
		return filter;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public List<String> getIncluded() {
		return included;
	}

	public String getName() {
		return name;
	}

	public List<ChannelCategoryTag> getTags() {
		return tags;
	}

	public void setExcluded(List<String> excluded) {
		this.excluded = excluded;
	}

	public void setFilter(List<String> filter) {
		this.filter = filter;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIncluded(List<String> included) {
		this.included = included;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTags(List<ChannelCategoryTag> tags) {
		this.tags = tags;
	}

}
