/*
 * Carries a download's progress or error over EventBus between the manager, its tasks and
 * subscribers. Each message has a type, an error code (-1 when there is none) and optional text.
 * When it is built from a task info, it also holds a VideoDownloadProgress snapshot whose state
 * the manager fills in before posting. The constructor that takes only a video id is used for
 * errors about tasks that don't exist, and it leaves progress null.
 */
package tv.renvalio.android.ocher.download;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.ocher.download.VideoDownloadTask.VideoDownloadTaskInfo;

public class VideoDownloadMessage {

	public class VideoDownloadProgress {
		private float percent;
		private int state;
		private long totalDownloadSize;
		private long totalSize;
		private boolean paused;
		private String title;
		private String seriesName;
		private String seriesId;
		private String videoId;
		private String videoPageUrl;
		private List<String> filePaths;

		public VideoDownloadProgress(VideoDownloadTaskInfo taskInfo) {
			// With no sections, percent, both sizes and paused keep their defaults, and filePaths
			// stays null.
			if(taskInfo.getSections() != null && taskInfo.getSections().size() > 0) {
				this.percent = 0;
				filePaths = new ArrayList<String>();
				for(int i = 0; i < taskInfo.getSections().size(); i++) {
					VideoSection section = taskInfo.getSections().get(i);
					if(section != null) {
						if(section.getTotalSize() > 0) {
							// percent is the mean of the section ratios, normally 0..1: sections
							// at 50 of 100 and 100 of 100 give 0.25 + 0.5 = 0.75. A section with
							// size 0 adds nothing but still counts in the divisor.
							this.percent += section.getTotalDownloadSize() / (float) section.getTotalSize() / taskInfo.getSections().size();
						}
						this.totalDownloadSize += section.getTotalDownloadSize();
						this.totalSize += section.getTotalSize();
						// Path and file name are joined by plain concatenation, with no separator
						// inserted.
						filePaths.add(taskInfo.getPath() + section.getFileName());
					}
				}
				this.paused = taskInfo.isPaused();
			}
			this.title = taskInfo.getTitle();
			this.seriesName = taskInfo.getSeriesName();
			this.seriesId = taskInfo.getSeriesId();
			this.videoId = taskInfo.getVideoId();
			this.videoPageUrl = taskInfo.getVideoPageUrl();
		}

		public List<String> getFilePaths() {
			return filePaths;
		}

		public float getPercent() {
			return percent;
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
			return title;
		}

		public long getTotalDownloadSize() {
			return totalDownloadSize;
		}

		public long getTotalSize() {
			return totalSize;
		}
		public String getVideoId() {
			return videoId;
		}
		public String getVideoPageUrl() {
			return videoPageUrl;
		}
		public boolean isPaused() {
			return paused;
		}
		/**
		 * state is the only field settable after construction; the manager sets it before posting
		 * the message.
		 */
		public void setState(int state) {
			this.state = state;
		}
	}
	public static final int TYPE_PROCESS = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_COMPLETED = 3;
	public static final int TYPE_DELETED = 4;
	public static final int CODE_ERROR_GET_PARSE_JAVASCRIPT = 101;
	public static final int CODE_ERROR_GET_PARSE_PLAY_URL = 102;
	public static final int CODE_ERROR_WRONG_PARSE_PLAY_URL = 103;
	public static final int CODE_ERROR_CREATE_FOLDER_FAILED = 104;
	public static final int CODE_ERROR_CONTINUE_TASK_NOT_EXIST = 105;
	public static final int CODE_ERROR_NOT_INITED = 106;
	public static final int CODE_ERROR_IO_ERROR = 107;
	public static final int CODE_ERROR_CANT_PARSE_URL_FROM_WEB = 108;
	/**
	 * -1 stands for no code; the constructors that take no code pass -1.
	 */
	private int code = -1;
	private String message;
	private VideoDownloadProgress progress;
	private int type;

	private String videoId;

	public VideoDownloadMessage(String videoId, int type, int code) {
		this.videoId = videoId;
		this.type = type;
		this.code = code;
	}

	public VideoDownloadMessage(VideoDownloadTaskInfo taskInfo, int type, int code, String message) {
		this.videoId = taskInfo.getVideoId();
		this.type = type;
		this.code = code;
		this.message = message;
		if(taskInfo != null) {
			this.progress = new VideoDownloadProgress(taskInfo);
		}
	}

	public VideoDownloadMessage(VideoDownloadTaskInfo taskInfo, int type) {
		this(taskInfo, type, -1, null);
	}

	public VideoDownloadMessage(VideoDownloadTaskInfo taskInfo, int type, int code) {
		this(taskInfo, type, code, null);
	}

	public VideoDownloadMessage(VideoDownloadTaskInfo taskInfo, int type, String message) {
		this(taskInfo, type, -1, message);
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public VideoDownloadProgress getProgress() {
		return progress;
	}

	public int getType() {
		return type;
	}

	public String getVideoId() {
		return videoId;
	}
}
