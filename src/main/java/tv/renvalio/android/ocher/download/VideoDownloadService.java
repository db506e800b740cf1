/*
 * Hosts a VideoDownloadManager inside an Android service and maps the int type extra of each start
 * command to a single manager call. Type 1 starts managing, 2 adds a task built from the extras
 * and 3 closes the manager. Types 4 to 6 pause, continue or delete by video id, and 11 to 13 post
 * a report or turn timed reporting on or off.
 */
package tv.renvalio.android.ocher.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.renvalio.android.ocher.download.VideoDownloadTask.VideoDownloadTaskInfo;

public class VideoDownloadService extends Service {

	private VideoDownloadManager mDownloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager lives as long as the service; onDestroy releases it, which ends its EventBus
		// registration and timer task.
		mDownloadManager = new VideoDownloadManager(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		mDownloadManager.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		int type = intent.getIntExtra("type", -1);
		// Unknown types, including the default of -1, fall through with no effect.
		switch(type) {
		case 1:
			mDownloadManager.startManage();
			break;
		case 2:
			VideoDownloadTaskInfo taskInfo = new VideoDownloadTaskInfo();
			taskInfo.setSeriesId(intent.getStringExtra("seriesId"));
			taskInfo.setVideoId(intent.getStringExtra("videoId"));
			taskInfo.setSeriesName(intent.getStringExtra("seriesName"));
			taskInfo.setTitle(intent.getStringExtra("title"));
			taskInfo.setVideoPageUrl(intent.getStringExtra("videoPageUrl"));
			mDownloadManager.addTask(taskInfo);
			break;
		case 3:
			mDownloadManager.close();
			break;
		case 4:
			mDownloadManager.pauseTask(intent.getStringExtra("videoId"));
			break;
		case 5:
			mDownloadManager.continueTask(intent.getStringExtra("videoId"));
			break;
		case 6:
			mDownloadManager.deleteTask(intent.getStringExtra("videoId"));
			break;
		case 11:
			mDownloadManager.reportAllTasksStatus();
			break;
		case 12:
			mDownloadManager.setNeedReport(true);
			break;
		case 13:
			mDownloadManager.setNeedReport(false);
			break;
		}
		// Not sticky, so after the process is killed the system doesn't restart the service with a
		// null intent.
		return START_NOT_STICKY;
	}
}
