/*
 * Names a tag and holds its included and excluded strings.
 */
package tv.renvalio.android.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelCategoryTag implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Typed as ArrayList, a Serializable class, so the field type alone does not block serializing
	 * a tag.
	 */
	private ArrayList<String> excluded;
	private ArrayList<String> included;
	private String name;

	public ArrayList<String> getExcluded() {
		return excluded;
	}

	public ArrayList<String> getIncluded() {
		return included;
	}

	public String getName() {
		return name;
	}

	public void setExcluded(ArrayList<String> excluded) {
		this.excluded = excluded;
	}

	public void setIncluded(ArrayList<String> included) {
		this.included = included;
	}

	public void setName(String name) {
		this.name = name;
	}

}
