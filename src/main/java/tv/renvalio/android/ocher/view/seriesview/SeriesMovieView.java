/*
 * Builds the movie version of a series page and handles its offline download. The page-type,
 * button-drawable and item getters supply the page's parts, and each item gets the same analytics
 * prefix. onDownload refuses if any video of the series already has a task, keeps the downloadable
 * normal videos and asks the user to confirm. On confirmation it starts a DownloadUrlApi request
 * for their ids. onApiCallFinished matches the response against that stored request, then starts
 * VideoDownloadService for the first returned URL and records its video id for later onDownload
 * calls.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.renvalio.android.api.DownloadUrlApi;
import tv.renvalio.android.data.DownloadUrl;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Video;
import tv.renvalio.android.misc.SeriesUtils;
import tv.renvalio.android.ocher.download.VideoDownloadService;
import tv.renvalio.android.ocher.download.VideoDownloadTask;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesMovieView extends SeriesView {

	private static final String GA_PREFIX = "series/movie";

	/**
	 * The request started from the confirm dialog; responses are matched against it by reference,
	 * so each confirmation replaces the request whose answer is awaited.
	 */
	private DownloadUrlApi downloadUrlApi ;

	/**
	 * Video ids that already have download tasks; null until the first onDownload, which loads it
	 * from saved task info, and extended after each successful start.
	 */
	private List<String> taskVideoIds ;

	public SeriesMovieView(Activity mActivity, Series mSeries,
			SeriesViewListener mListener) {
		super(mActivity, mSeries, mListener);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public int getPageType() {
		return 1;
	}

	@Override
	public int getUnFollowButtonBackgroundResource() {
		return R.drawable.series_uncollect_btn_background;
	}

	@Override
	public int getFollowButtonBackgroundResource() {
		return R.drawable.series_collect_btn_background;
	}

	@Override
	public SeriesViewItem getMetaItem() {
		return new SeriesMovieMetaView(activity.getApplicationContext(), series);
	}

	@Override
	public List<SeriesViewItem> getHeadItems() {
		// A new list and new items are built on each call, all with the application context and
		// GA_PREFIX; the episode and brief-comment items also get the series category.
		List<SeriesViewItem> headItems = new ArrayList<SeriesViewItem>();
		headItems.add(new SeriesMovieEpisodeView(activity
				.getApplicationContext(), series, listener, GA_PREFIX,
				SeriesUtils.getCategory(series)));
		headItems.add(new SeriesTopicImageView(activity.getApplicationContext(),
				series, listener, GA_PREFIX));
		headItems.add(new SeriesBriefCommentView(activity
				.getApplicationContext(), series, listener, GA_PREFIX,
                SeriesUtils.getCategory(series)));
		headItems.add(new SeriesStickTopicView(activity.getApplicationContext(),
				series, listener, GA_PREFIX));
		return headItems;
	}

	@Override
	public String getGAPrefix() {
		return GA_PREFIX;
	}

	@Override
	public void onDownload() {
		// The ids of saved download tasks are read only on the first call; tasks started here are
		// added to the list as they start.
		if (this.taskVideoIds == null) {
			List<VideoDownloadTask.VideoDownloadTaskInfo> taskInfos = VideoDownloadUtils
					.resumeTaskInfo(activity.getApplicationContext());
			this.taskVideoIds = new ArrayList<String>();
			for (VideoDownloadTask.VideoDownloadTaskInfo task : taskInfos) {
				this.taskVideoIds.add(task.getVideoId());
			}
		}
		if (series.getVideos() != null) {
			// One video with an existing task is enough to refuse the whole download, even if
			// other videos have none.
			for (Video v : series.getVideos()) {
				if (this.taskVideoIds.contains(v.getId())) {
					Toast.makeText(activity, "离线任务已存在，请到离线管理中查看:)",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		if (this.series != null && series.getVideos() != null) {
			List<Video> downloadableVideos = new ArrayList<Video>();
			for (int i = 0; i < series.getVideos().size(); i++) {
				Video video = series.getVideos().get(i);
				// Only videos flagged downloadable and of type TYPE_NORMAL are kept; for example,
				// three videos of which one is not downloadable give a two-element id array.
				if (video.getDownloadable() && video.getT().equals(Video.TYPE_NORMAL)) {
					downloadableVideos.add(video);
				}
			}
			if (downloadableVideos.size() == 0) {
				Toast.makeText(activity, "暂无片源，添加离线失败:)",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Final so the confirm listener can capture the ids.
			final String[] sVideos = new String[downloadableVideos.size()];
			for (int j = 0; j < downloadableVideos.size(); j++) {
				sVideos[j] = downloadableVideos.get(j).getId();
			}
			// The name shown in the dialog is the first entry of the series' source order, or else
			// the first kept video's source.
			String sourceName = "";
			if (series.getVideoSourceOrder() != null
					&& series.getVideoSourceOrder().size() > 0) {
				sourceName = series.getVideoSourceOrder().get(0);
			} else {
				sourceName = downloadableVideos.get(0).getSource();
			}
			new AlertDialog.Builder(activity).setTitle("温馨提示")
					.setMessage("即将离线" + sourceName + "的视频")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (listener != null) {
								listener.showProgressNotification("正在添加离线任务...");
							}
							// Stored in the field so the response can be recognised in
							// onApiCallFinished.
							downloadUrlApi = new DownloadUrlApi(
									sVideos);
							NetworkMgr.getInstance().startSync(downloadUrlApi);
						}
					})
					.setNegativeButton("取消离线",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// AlertDialog buttons dismiss the dialog themselves, so
									// cancelling needs no further action.
									return;
								}
							}).create().show();
		}
		else {
			// Reached when the series has no video list.
			Toast.makeText(activity, "暂无片源，添加离线失败:)",
					Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Responses for other requests pass through this view untouched.
		if (response.getApi() == this.downloadUrlApi) {
			if (response.isSucceeded() && response.getData() != null) {
				DownloadUrl[] downloadUrls = (DownloadUrl[]) response
						.getData();
				if (downloadUrls != null && downloadUrls.length > 0) {
					// Only the first returned DownloadUrl starts a download, even when more ids
					// were requested.
					Intent intent = new Intent(
							activity.getApplicationContext(),
							VideoDownloadService.class);
					intent.putExtra("type", 2);
					intent.putExtra("seriesId", series.getId());
					intent.putExtra("videoId", downloadUrls[0].getVideoId());
					intent.putExtra("seriesName", series.getName());
					intent.putExtra("title", "正片");
					intent.putExtra("videoPageUrl", downloadUrls[0].getUrl());
					activity.startService(intent);
					// Recording the id makes a later onDownload call refuse this series.
					taskVideoIds.add(downloadUrls[0].getVideoId());
					Toast.makeText(activity, "离线任务添加完成", Toast.LENGTH_SHORT)
							.show();
					if (listener != null) {
						listener.countEvent("download_task_utils",
								"start_video_download#"
										+ downloadUrls[0].getVideoId());
					}
				}
			} else {
				// Shown only when the request failed or returned no data; a successful empty array
				// shows no toast.
				Toast.makeText(activity, "离线任务添加失败", Toast.LENGTH_SHORT)
						.show();
			};
			// The progress notification is hidden for every matching response, whatever its
			// outcome.
			if (listener != null) {
				listener.hideProgressNotification();
			}
		}
	}
}
