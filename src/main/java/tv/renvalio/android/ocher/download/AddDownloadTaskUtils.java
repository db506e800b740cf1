/*
 * Turns queued VideoData items into download commands for VideoDownloadService on a background
 * thread. addDownloadVideo and addDownloadVideos append to one synchronized list and start the
 * worker when isRunning is false. The worker's run removes items from the front, resolves each one
 * through DownloadUrlApi and sends the first returned URL to the service as a type 2 command. Once
 * notifyLeaveActivity clears isRunning, the worker ends as soon as the list is empty.
 */
package tv.renvalio.android.ocher.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.renvalio.android.api.CountApi;
import tv.renvalio.android.api.DownloadUrlApi;
import tv.renvalio.android.data.DownloadUrl;
import tv.renvalio.android.peach.moviekb.OcherApplication;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class AddDownloadTaskUtils extends Thread {
	private Context context = null;
	private VideoData curData = null;
	private String curVideoId = null;
	private volatile boolean isRunning = false;
	private List<VideoData> list = null;
	private ApiCallResponse<?> response = null;
	private String TAG = "AddDownloadTaskUtils";
	private DownloadUrlApi urlApi = null;
	// The thread that runs the worker: this one, or a fresh one once this has ended.
	private Thread worker = this;

	public AddDownloadTaskUtils() {
		context = OcherApplication.getInstance();
		list = Collections.synchronizedList(new ArrayList<VideoData>());
	}

	public void addDownloadVideo(VideoData data) {
		if (data != null) {
			list.add(data);
		}
		// If the worker is still draining after notifyLeaveActivity, setting isRunning again keeps
		// its loop going instead of starting a second thread.
		if (!isRunning) {
			isRunning = true;
			if (!worker.isAlive()) {
				worker = worker.getState() == State.NEW ? worker : new Thread(this);
				worker.start();
			}
		}
	}

	public void addDownloadVideos(List<VideoData> datas) {
		for (VideoData data : datas) {
			list.add(data);
		}
		if (!isRunning) {
			isRunning = true;
			if (!worker.isAlive()) {
				worker = worker.getState() == State.NEW ? worker : new Thread(this);
				worker.start();
			}
		}
	}

	private void doDownloadVideo(VideoData data) {
		urlApi = new DownloadUrlApi(data.getVideos());
		response = urlApi.call(context);
		// A failed call or missing data drops the item with no retry, and the worker moves on to
		// the next one.
		if (!response.isSucceeded() || response.getData() == null) {
			return;
		}
		DownloadUrl[] urls = (DownloadUrl[]) response.getData();
		if (urls == null || urls.length <= 0) {
			return;
		}
		// Only the first returned URL is used, so one item starts at most one download.
		curVideoId = urls[0].getVideoId();
		Intent intent = new Intent(context, VideoDownloadService.class);
		intent.putExtra("type", 2);
		intent.putExtra("seriesId", data.getSeriesId());
		intent.putExtra("videoId", curVideoId);
		intent.putExtra("seriesName", data.getSeriesName());
		intent.putExtra("title", data.getTitle());
		intent.putExtra("videoPageUrl", urls[0].getUrl());
		context.startService(intent);
		countEvent("download_task_utils", "start_video_download#"
				+ curVideoId);
	}

	public void notifyLeaveActivity() {
		isRunning = false;
	}

	@Override
	public void run() {
		super.run();
		Log.i(TAG, TAG + "run start");
		// The loop continues while isRunning is set, even with an empty list, and still finishes
		// queued items after isRunning is cleared.
		while (isRunning || list.size() > 0) {
			while (list.size() > 0) {
				curData = list.remove(0);
				if (curData != null) {
					doDownloadVideo(curData);
				}
			}
		}
		Log.i(TAG, TAG + "run end");
	}
	
	private void countEvent(String page, String action){
		String msg = context.getString(R.string.AppName) + "/" + context.getString(R.string.AppVersion) + "/" + page + "#" + action;
		CountApi api = new CountApi();
		api.addCount(msg);
		NetworkMgr.getInstance().startSync(api);
	}
}
