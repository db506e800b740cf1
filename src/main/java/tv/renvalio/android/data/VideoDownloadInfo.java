/*
 * Tracks one video download, which may be split into sectionCount sections fetched in turn, with
 * pointer indexing the section in progress. setTotalSize records that section's size in
 * virtualSize and estimates the overall size. setDownloadSize adds the finished sections to the
 * current section's bytes, and getDownloadPercent divides the two. setSectionCount must run before
 * either size setter, because it allocates virtualSize. getTitle and getUrls build their values on
 * first call and cache them.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;

public class VideoDownloadInfo extends Entity {
	public static final int MOVIE = 1;
	private static final long serialVersionUID = 1L;

	public static final int TV = 3;
	public static final int VARIETY = 2;

	private String downloadRootPath;
	private long downloadSize;
	private String image;
	private int number;
	private int pointer;
	private int sectionCount;
	private String seriesId;
	private String seriesName;
	private int state;
	private String title;
	private long totalSize;
	/**
	 * New downloads default to TV, which makes getTitle add the episode number.
	 */
	private int type = TV;
	private String url;
	private String[] urls;
	private String varietyName;
	private String videoId;
	private long[] virtualSize;
	private String webUrl;

	public String getDownloadRootPath() {
		return downloadRootPath;
	}

	public void setDownloadRootPath(String downloadRootPath) {
		this.downloadRootPath = downloadRootPath;
	}

	/**
	 * Writes into urls at the current pointer without advancing it, so moveForward must run
	 * between sections; urls must already exist, e.g. from a getUrls call.
	 */
	public synchronized void addUrlElement(String dUrl) {
		if (pointer < urls.length) {
			urls[pointer] = dUrl;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (this == o) {
			return true;
		}

		if (o.getClass() != this.getClass()) {
			return false;
		}
		VideoDownloadInfo info = (VideoDownloadInfo) o;

		// A matching videoId alone makes two downloads equal; otherwise the same series name and
		// episode number do. The other object's videoId and seriesName must be non-null, or this
		// throws.
		if (info.getVideoId().equals(this.getVideoId())) {
			return true;
		}

		if ((info.getSeriesName().equals(this.getSeriesName()))
				&& (info.getNumber() == this.getNumber())) {
			return true;
		}
		return false;
	}

	public int getDownloadPercent() {
		// Guards against a zero totalSize; e.g. 150 of 340 gives 15000 / 340 = 44 by integer
		// division.
		return (totalSize == 0) ? 0 : (int) (downloadSize * 100 / totalSize);
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public String getImage() {
		return image;
	}

	public int getNumber() {
		return number;
	}

	public int getPointer() {
		return pointer;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public int getState() {
		return state;
	}

	public String getTitle() {
		if (title == null || title.isEmpty()) {
			// Throws NullPointerException if the series name is null. For TV, number 5 gives e.g.
			// "Show第5集"; VARIETY appends a space and the variety name; other types keep the bare
			// series name. The result is cached, so later changes to number or type do not alter
			// it.
			final StringBuilder builder = new StringBuilder(getSeriesName());
			switch (getType()) {
			case TV:
				builder.append("第").append(getNumber()).append("集");
				break;
			case VARIETY:
				builder.append(" ").append(getVarietyName());
				break;
			case MOVIE:
				break;
			default:
				break;
			}
			title = builder.toString();
		}
		return title;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String[] getUrls() {
		// Built once: a single section gives the one-element array {url}, while 3 sections give
		// {url, null, null}.
		if (urls == null) {
			if (sectionCount <= 1) {
				urls = new String[] { url };
			} else {
				urls = new String[sectionCount];
				urls[0] = url;
			}
		}

		return urls;
	}

	public String getVarietyName() {
		return varietyName;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void moveForward() {
		pointer++;
	}

	public synchronized void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
		// Adds the stored sizes of the sections before pointer; e.g. virtualSize {100,120,0},
		// pointer 1 and 50 give 150.
		if (pointer <= virtualSize.length) {
			for (int i = 0; i < pointer; i++) {
				this.downloadSize += virtualSize[i];
			}
		}
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public synchronized void setPointer(int pointer) {
		this.pointer = pointer;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
		if (sectionCount <= 1) {
			// Always allocates at least one slot and discards any sizes recorded before.
			virtualSize = new long[1];
		} else {
			virtualSize = new long[sectionCount];
		}
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public synchronized void setTotalSize(long totalSize) {

		if (sectionCount <= 1) {
			this.totalSize = totalSize;
		} else {
			// E.g. 3 sections, pointer 1, virtualSize {100,0,0} and a size of 120 give {100,120,0}
			// and a total of 100 + 120 + 120 = 340.
			virtualSize[pointer] = totalSize;
			this.totalSize = 0;
			// sections whose size is still unknown are estimated with the current section's size
			for (int i = 0; i < sectionCount; i++) {
				if (virtualSize[i] == 0) {
					this.totalSize += virtualSize[pointer];
				} else {
					this.totalSize += virtualSize[i];
				}
			}
		}

	}

	public synchronized void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVarietyName(String varietyName) {
		this.varietyName = varietyName;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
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
