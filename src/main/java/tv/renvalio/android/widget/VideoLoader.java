/*
 * Resolves the play URL for one numbered section of a video and reports progress to a single
 * OnLoadListener. loadSection records the section, then either takes the URL straight from a
 * preset play list or starts a worker thread that calls a copy of the parse API and retries until
 * it succeeds. The worker posts the successful response to one static Handler shared by all
 * loaders. handleMessage stores the returned information and delivers the URL only if the response
 * is for the section still requested. The volatile loadingApi field ties a worker to the latest
 * request, so a newer loadSection or release() ends older retry loops.
 */
package tv.renvalio.android.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tv.renvalio.android.api.VideoParsePlayUrlApi;
import tv.renvalio.android.data.VideoPlayInformation;
import tv.renvalio.android.data.VideoPlayUrl;
import tv.renvalio.peterson.api.ApiCallResponse;

public class VideoLoader {
    public interface onUrlsCallBack{
        public void callBack(final String[] url,final int position);
        public void callVarietyBack(final String[] url,final String title);
    }
	
	/**
	 * onStartLoading fires on every loadSection, onFinishLoading carries the section and its URL,
	 * and onLoadingError fires when the API response is missing the requested section.
	 */
	public interface OnLoadListener {
		public void onFinishLoading(VideoLoader videoLoader, int section,
				String videoUrl);

		public void onLoadingError(VideoLoader videoLoader);

		public void onStartLoading(VideoLoader videoLoader, int section);
	}

	private static final int MSG_VIDEO_URL_CALL_FINISHED = 0;

	private static final String BUNDLE_KEY_RESPONSE = "response";

	private static final int INVALID_SECTION = -1;

	/**
	 * The Handler is created without a Looper argument, so it runs handleMessage on the looper of
	 * the thread that first loads this class. Each message carries its loader in obj, and messages
	 * whose obj is not a loader are dropped.
	 */
	private static final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!(msg.obj instanceof VideoLoader)) {
				return;
			}
			VideoLoader loader = (VideoLoader) msg.obj;
			switch (msg.what) {
			case MSG_VIDEO_URL_CALL_FINISHED:
				ApiCallResponse<VideoPlayInformation> response = (ApiCallResponse<VideoPlayInformation>) msg
						.getData().getSerializable(BUNDLE_KEY_RESPONSE);
				if (response.isSucceeded()) {
					loader.information = response.getData();
					VideoParsePlayUrlApi api = (VideoParsePlayUrlApi) response
							.getApi();
					// The response must contain an entry at the requested index. For example,
					// number 3 with three URLs at indices 0 to 2 fails this check and sends
					// onLoadingError.
					if (loader.information == null
							|| loader.information.getPlayUrls() == null
							|| loader.information.getPlayUrls().size() <= api
									.getNumber()) {
						loader.notifyOnLoadingError();
						break;
					}
					// Only responses for the currently requested section are delivered
					if (api.getNumber() == loader.section
							&& loader.information.getPlayUrls().size() > loader.section) {
						// A null URL at that index sends neither a finish nor an error callback.
						if (loader.information.getPlayUrls().get(loader.section)
								.getUrl() != null) {
							// Apart from setSectionCount, this is the only place sectionCount
							// changes. Until a response arrives it stays 0, and loadNextSection
							// does nothing.
							loader.sectionCount = loader.information
									.getPlayUrls().size();
							loader.notifyOnFinishLoading(loader.section,
									loader.information.getPlayUrls()
											.get(loader.section).getUrl());
							Log.i("VideoLoader",loader.information.getPlayUrls()
									.get(loader.section).getUrl());
						}
					}
				} else {
					loader.notifyOnLoadingError();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Holds the application context from the constructor, and each API call uses it.
	 */
	final Context context;

	final VideoParsePlayUrlApi listAPI;

	private OnLoadListener onLoadListener;

	private VideoPlayInformation information;

	/**
	 * Starts at INVALID_SECTION (-1). It is an index into playList or the API's section number.
	 */
	private int section;

	private int sectionCount;

    /**
     * Starts as listAPI's quality, is replaced by reloadSection, and is applied to each new
     * request.
     */
    private int quality;

    /**
     * When non-null, sections come from this array and no network calls are made.
     */
    private String[] playList;

    private String title;

    /** The request of the latest loadSection; an earlier one, or any after release(), stops retrying. */
    private volatile VideoParsePlayUrlApi loadingApi;

	public VideoLoader(Context context, VideoParsePlayUrlApi listAPI) {
		this.context = context.getApplicationContext();
		this.listAPI = listAPI;
		this.section = INVALID_SECTION;
		this.sectionCount = 0;
        this.quality=listAPI.getQuality();
	}

	public OnLoadListener getOnLoadListener() {
		return onLoadListener;
	}

	/**
	 * Adds seconds times 1000 for every entry whose section is below the argument. For example,
	 * sections 0, 1 and 2 lasting 60, 90 and 30 seconds, queried with 2, give 150000. Returns 0
	 * before any information has loaded.
	 */
	public long getPerviousSectionVideoLength(int section) {
		long total = 0;
		if (information == null || information.getPlayUrls() == null) {
			return total;
		}
		for (VideoPlayUrl url : information.getPlayUrls()) {
			if (url.getSection() < section) {
				total += url.getSeconds() * 1000;
			}
		}
		return total;
	}

	public int getSection() {
		return section;
	}

	public int getSectionCount() {
		return sectionCount;
	}

	public void loadNextSection() {
		if (section + 1 < sectionCount) {
			loadSection(section + 1);
		}
	}

	public void loadPreviousSection() {
		if (section > 0) {
			loadSection(section - 1);
		}
	}

    /**
     * The section is stored even if it is out of range. In that case the play-list path delivers
     * nothing and sends no error.
     */
    public void loadSection(int section){
        this.section=section;
        if(playList!=null){
            if(playList.length>section&&section>=0)  {
                notifyOnFinishLoading(section,playList[section]);
            }
        }else{
            // The section number and quality are set on a clone, so listAPI keeps serving as the
            // template.
            final VideoParsePlayUrlApi newApi = listAPI.clone();
            newApi.setNumber(section);
            newApi.setQuality(quality);
            // Replacing loadingApi makes any earlier worker's loop condition false, so it exits at
            // its next check.
            loadingApi = newApi;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Retry every 3 seconds until the call succeeds, a later request supersedes this one
                    // or release() runs
                    while (loadingApi == newApi) {
                        // Runs on the worker thread and blocks there; failures are retried after a
                        // 3000 ms sleep.
                        ApiCallResponse<VideoPlayInformation> response = newApi.call(context);
                        if (response.isSucceeded()) {
                            // The response goes into a Bundle under BUNDLE_KEY_RESPONSE, and
                            // handleMessage reads it back from there.
                            Message msg = handler.obtainMessage(
                                    MSG_VIDEO_URL_CALL_FINISHED, VideoLoader.this);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(BUNDLE_KEY_RESPONSE, response);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            break;
                        } else {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
        // In the play-list case onFinishLoading has already fired, so the listener gets start
        // after finish.
        notifyOnStartLoading(section);
    }

	public void notifyOnFinishLoading(int section, String videoUrl) {
		if (onLoadListener != null) {
			onLoadListener.onFinishLoading(this, section, videoUrl);
		}
	}

	private void notifyOnLoadingError() {
		if (onLoadListener != null) {
			onLoadListener.onLoadingError(this);
		}
	}

	private void notifyOnStartLoading(int section) {
		if (onLoadListener != null) {
			onLoadListener.onStartLoading(this, section);
		}
	}

    /**
     * The new quality applies to later requests, and the current section is loaded again.
     */
    public void reloadSection(int quality){
        // A new request replaces any pending one. With a play list, the entry is simply delivered
        // again.
        this.quality=quality;
        loadSection(section);
    }
    /** Stops the retries of the pending request; for when the loader is no longer used. */
    public void release() {
        loadingApi = null;
    }

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

    public void setPlayList(String[] playList) {
        this.playList = playList;
    }

    public void setSection(int section) {
		// Only stores the index. No load or callback follows.
		this.section = section;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
