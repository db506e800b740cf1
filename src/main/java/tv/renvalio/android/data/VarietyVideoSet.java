/*
 * Groups videos into one set with a showWithTime display flag that starts as true.
 */
package tv.renvalio.android.data;

import java.util.ArrayList;
import java.util.List;

public class VarietyVideoSet {
	private List<Video> videos;
	private boolean showWithTime = true;

	public VarietyVideoSet() {
		// Starts with an empty list, so getVideos is non-null until setVideos replaces the list.
		videos = new ArrayList<Video>();
	}

	public List<Video> getVideos() {
		return videos;
	}

	public boolean isShowWithTime() {
		return showWithTime;
	}

	public void setShowWithTime(boolean showWithTime) {
		this.showWithTime = showWithTime;
	}

	public void setVideos(List<Video> videos) {
		this.videos = videos;
	}

}
