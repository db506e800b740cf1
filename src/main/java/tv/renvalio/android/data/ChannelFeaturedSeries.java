/*
 * Pairs a featured series with its owning user and a title, storing both the series and the owner
 * as an object and as an id string.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class ChannelFeaturedSeries implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The setters do not keep owner and ownerId, or series and seriesId, in step; each must be set
	 * on its own.
	 */
	private User owner;
	private String ownerId;
	private Series series;
	private String seriesId;
	private String title;
	
	public User getOwner() {
		return owner;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public Series getSeries() {
		return series;
	}
	public String getSeriesId() {
		return seriesId;
	}
	public String getTitle() {
		return title;
	}
	
	public void setOwner(User owner) {
		this.owner = owner;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public void setSeries(Series series) {
		this.series = series;
	}
	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
