/*
 * Holds one download request: series id, series name, title, episode number and the videos array
 * handed to DownloadUrlApi. The three-argument constructor leaves number at 0, and neither
 * constructor sets title, so it stays null until setTitle.
 */
package tv.renvalio.android.ocher.download;

public class VideoData {
	private int number;
	private String seriesId;
	private String seriesName;
	private String title;
	private String[] videos;

	public VideoData(String id, String name, int number, String[] videos) {
		this.seriesId = id;
		this.seriesName = name;
		this.number = number;
		this.videos = videos;
	}

	public VideoData(String id, String name, String[] videos) {
		this.seriesId = id;
		this.seriesName = name;
		this.videos = videos;
	}

	public int getNumber() {
		return number;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the array itself, so a caller's changes to it reach this object.
	 */
	public String[] getVideos() {
		return videos;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideos(String[] videos) {
		this.videos = videos;
	}
	
}
