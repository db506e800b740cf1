/*
 * Schedules video downloads so that at most MAX_DOWNLOAD_TASK_COUNT run at once, and posts their
 * state over EventBus. addTask builds a VideoDownloadTask, records it in taskMap by video id and,
 * unless it is paused or completed, offers it to the de-duplicating TaskQueue. The manager
 * thread's run loop takes a task from the queue whenever runningTasks has a free slot and starts
 * it. The task listener, pauseTask and deleteTask free slots. startManage must run before anything
 * is polled, and a timer posts reports each second while needReport is set.
 */
package tv.renvalio.android.ocher.download;

import android.content.Context;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FilenameUtils;

import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.ocher.download.VideoDownloadTask.VideoDownloadTaskInfo;

public class VideoDownloadManager extends Thread {

	/**
	 * A FIFO of tasks waiting for a slot; its methods lock the TaskQueue itself, not the manager.
	 */
	private class TaskQueue {

		private LinkedList<VideoDownloadTask> taskQueue;
		public TaskQueue() {
			taskQueue = new LinkedList<VideoDownloadTask>();
		}

		/**
		 * Returns null instead of throwing when position is past the end.
		 */
		public synchronized VideoDownloadTask get(int position) {
			if(position >= size()) {
				return null;
			}
			return taskQueue.get(position);
		}

		// Ignores a task whose video id is already queued.
		public synchronized void offer(VideoDownloadTask task) {
			for(int i = 0; i < size(); i++) {
				VideoDownloadTask t = get(i);
				// Matching is by video id, so continueTask re-offering a task that is still
				// waiting adds nothing.
				if(task.getTaskInfo().getVideoId().equals(t.getTaskInfo().getVideoId())) {
					return;
				}
			}
			taskQueue.offer(task);
		}

		// Blocks until a download slot is free and a task is queued, or gives null once the manager
		// is closed.
		public synchronized VideoDownloadTask poll() {
			// Checks once a second, waiting without the lock so that tasks can be offered meanwhile.
			// A task is taken only while fewer than MAX_DOWNLOAD_TASK_COUNT tasks run, so with 2
			// running the queue waits until a completion, a pause or status 3 frees a slot.
			while (isRunning) {
				if(runningTasks.size() < MAX_DOWNLOAD_TASK_COUNT) {
					VideoDownloadTask task = taskQueue.poll();
					if(task != null) {
						return task;
					}
				}
				// An interrupt only prints the trace; the loop goes on until isRunning is false.
				try {
					wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reached after close or release clears isRunning; run's loop then ends as well.
			return null;
		}

		public synchronized int size() {
			return taskQueue.size();
		}
	}

	public static final int MAX_DOWNLOAD_TASK_COUNT = 2;
	private static final String PAGE = "download_manager";
	/**
	 * One daemon timer is shared by every manager, and as a daemon thread it doesn't keep the
	 * process alive.
	 */
	private static final Timer TIMER = new Timer(true);
	private Context context;
	private volatile boolean isRunning = false;
	/**
	 * Read by the timer thread each second and set through setNeedReport, which the service's
	 * commands 12 and 13 call.
	 */
	private boolean needReport = false;
	private TaskQueue taskQueue;
	/**
	 * Every task added through addTask, keyed by video id in insertion order; entries are never
	 * removed, only flagged as deleted.
	 */
	private Map<String, VideoDownloadTask> taskMap;
	private VideoDownloadTaskListener taskListener = new VideoDownloadTaskListener() {

		@Override
		public void onCompleted(VideoDownloadTask task) {
			synchronized(VideoDownloadManager.this) {
				// Drops the completed task and any null entries from runningTasks, which lets poll
				// take the next queued task.
				for(int i = 0; i < runningTasks.size(); i++) {
					VideoDownloadTask t = runningTasks.get(i);
					if(t == null || t.getTaskInfo().getVideoId().equals(task.getTaskInfo().getVideoId())) {
						runningTasks.remove(i);
					}
				}
			}
			CounterUtils.countEvent(PAGE, new String[]{"download_completed", "completed_video_download#" + task.getTaskInfo().getVideoId()});
		}

		@Override
		public void onStatusChanged(VideoDownloadTask task, int previousStatus, int status) {
			String videoId = task.getTaskInfo().getVideoId();
			// Only the file-already-exists error frees the task's slot here; the other listed
			// errors are only counted, and any other status is ignored.
			switch(status) {
			case VideoDownloadTaskInfo.STATUS_ERROR_NETWORK:
				CounterUtils.countEvent(PAGE, new String[]{"error_network#" + videoId});
				break;
			case VideoDownloadTaskInfo.STATUS_ERROR_NO_MEMORY:
				CounterUtils.countEvent(PAGE, new String[]{"error_no_memory#" + videoId});
				break;
			case VideoDownloadTaskInfo.STATUS_ERROR_FILE_ALREADY_EXIST:
				CounterUtils.countEvent(PAGE, new String[]{"error_file_already_exist#" + videoId});
				removeRunningTask(videoId);
				break;
			case VideoDownloadTaskInfo.STATUS_ERROR_TOO_MANY_REDIRECTION:
				CounterUtils.countEvent(PAGE, new String[]{"error_too_many_redirection#" + videoId});
				break;
			}
		}
	};
	private final TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if(needReport) {
				reportRunningTasksStatus();
			}
		}
	};
	// Changed by the manager thread, the tasks' threads and the callers; its loops run under the
	// manager's lock.
	private List<VideoDownloadTask> runningTasks;
	// The thread that runs the manager: this one, or a fresh one once this has ended.
	private Thread thread = this;

	public VideoDownloadManager(Context context) {
		this.context = context;
		this.taskQueue = new TaskQueue();
		this.taskMap = new LinkedHashMap<String, VideoDownloadTask>();
		this.runningTasks = Collections.synchronizedList(new ArrayList<VideoDownloadTask>());
		// Reporting starts at once and repeats every 1000 ms, but does something only while
		// needReport is true.
		TIMER.schedule(timerTask, 0, 1000);
		// Registration makes EventBus deliver every posted VideoDownloadMessage to onEvent,
		// including the manager's own posts.
		EventBus.getDefault().register(this);
	}

	public void addTask(VideoDownloadTaskInfo taskInfo) {
		// A task needs a non-empty video id, series id and title; otherwise it is dropped with no
		// message posted.
		if(taskInfo == null || TextUtils.isEmpty(taskInfo.getVideoId()) || TextUtils.isEmpty(taskInfo.getSeriesId()) || TextUtils.isEmpty(taskInfo.getTitle())) {
			return;
		}
		VideoDownloadTask task = new VideoDownloadTask(context, taskInfo, taskListener);
		task.init();
		// A second task with the same video id replaces the map entry, but if the first is still
		// queued the new one is not queued.
		taskMap.put(taskInfo.getVideoId(), task);
		if(!taskInfo.isPaused() && !taskInfo.isCompleted()) {
			taskQueue.offer(task);
			// startManage sets isRunning before it resumes saved tasks, so the addTask calls made
			// by resumeTasks don't resume them again.
			startManage();
		}
		VideoDownloadMessage message = new VideoDownloadMessage(task.getTaskInfo(), VideoDownloadMessage.TYPE_PROCESS);
		// 3 is the value reportAllTasksStatus gives a normal-status task that isn't in
		// runningTasks.
		message.getProgress().setState(3);
		EventBus.getDefault().post(message);
	}

	/**
	 * Stops the run and poll loops and pauses the tasks, but keeps the EventBus registration and
	 * the timer, so startManage can start the manager again.
	 */
	public void close() {
		isRunning = false;
		pauseAllTask();
	}

	/**
	 * For the owner that drops the manager: closes it, then releases its EventBus registration and
	 * its timer task, which would otherwise keep it reachable and running.
	 */
	public void release() {
		close();
		EventBus.getDefault().unregister(this);
		timerTask.cancel();
	}

	/**
	 * Only re-queues the task; it is started only while the manager is running.
	 */
	public synchronized void continueTask(String videoId) {
		if(TextUtils.isEmpty(videoId)) {
			return;
		}
		if(taskMap.containsKey(videoId)) {
			VideoDownloadTask task = taskMap.get(videoId);
			task.getTaskInfo().setPaused(false);
			taskQueue.offer(task);
		} else {
			EventBus.getDefault().post(new VideoDownloadMessage(videoId, VideoDownloadMessage.TYPE_ERROR, VideoDownloadMessage.CODE_ERROR_CONTINUE_TASK_NOT_EXIST));
		}
	}

	/**
	 * The entry stays in taskMap. Reports skip it through isDeleted(). The task leaves the running
	 * list and the queue, so its slot is free.
	 */
	public synchronized void deleteTask(String videoId) {
		if(TextUtils.isEmpty(videoId)) {
			return;
		}
		// Matches on each task's own video id, and only the first match is deleted.
		for(String key : taskMap.keySet()) {
			VideoDownloadTask task = taskMap.get(key);
			if(task != null && task.getTaskInfo().getVideoId().equals(videoId)) {
				task.deleteTask();
				removeRunningTask(videoId);
				// Takes the TaskQueue's lock, as its own methods do, because the inner list is
				// changed directly here.
				synchronized(taskQueue) {
					taskQueue.taskQueue.remove(task);
				}
				break;
			}
		}
	}

	public boolean isNeedReport() {
		return needReport;
	}

	/**
	 * Pauses each task in taskMap, then each non-null entry of runningTasks.
	 */
	private synchronized void pauseAllTask() {
		for(String key : taskMap.keySet()) {
			VideoDownloadTask task = taskMap.get(key);
			task.pauseTask();
		}
		for(int i = 0; i < runningTasks.size(); i++) {
			VideoDownloadTask task = runningTasks.get(i);
			if(task != null) {
				task.pauseTask();
			}
		}
	}

	/**
	 * Removing the task from runningTasks frees its slot, so poll can start the next queued task
	 * within about a second.
	 */
	public synchronized void pauseTask(String videoId) {
		if(TextUtils.isEmpty(videoId)) {
			return;
		}
		if(taskMap.containsKey(videoId)) {
			VideoDownloadTask task = taskMap.get(videoId);
			task.pauseTask();
		}
		VideoDownloadTask willPausedTask = null;
		for(int i = 0; i < runningTasks.size(); i++) {
			VideoDownloadTask task = runningTasks.get(i);
			if(task != null && task.getTaskInfo().getVideoId().equals(videoId)) {
				willPausedTask = task;
				break;
			}
		}
		if(willPausedTask != null) {
			runningTasks.remove(willPausedTask);
			willPausedTask.pauseTask();
		}
	}

	public void reportAllTasksStatus() {
		reportAllTasksStatus(false);
	}

	/**
	 * Posts one TYPE_PROCESS message per task in taskMap with a state number: paused 2, completed
	 * 4, network error 5, no memory 6, retry 7, normal 1 when running or 3 when not, and 8 for any
	 * other status. Deleted tasks are skipped, and completed ones too when ignoreCompletedTask is
	 * set.
	 */
	public synchronized void reportAllTasksStatus(boolean ignoreCompletedTask) {
		List<String> videoIds = new ArrayList<String>();
		// Running video ids are collected first so that each task's running check is a list
		// lookup.
		for(int i = 0; i < runningTasks.size(); i++) {
			VideoDownloadTask task = runningTasks.get(i);
			if(task != null) {
				videoIds.add(task.getTaskInfo().getVideoId());
			}
		}
		// If taskMap changes during the loop, the ConcurrentModificationException is swallowed and
		// the remaining tasks go unreported this round.
		try {
			for(String key : taskMap.keySet()) {
				VideoDownloadTask task = taskMap.get(key);
				if(task.isDeleted() || (ignoreCompletedTask && task.getTaskInfo().isCompleted())) {
					continue;
				}
				VideoDownloadMessage message = new VideoDownloadMessage(task.getTaskInfo(), VideoDownloadMessage.TYPE_PROCESS);
				// Paused takes precedence over completed and over every error status.
				if(task.getTaskInfo().isPaused()) {
					message.getProgress().setState(2);
				} else {
					if(task.getTaskInfo().isCompleted()) {
						message.getProgress().setState(4);
					} else if(task.getTaskInfo().getStatus() == VideoDownloadTaskInfo.STATUS_ERROR_NETWORK) {
						message.getProgress().setState(5);
					} else if(task.getTaskInfo().getStatus() == VideoDownloadTaskInfo.STATUS_ERROR_NO_MEMORY) {
						message.getProgress().setState(6);
					} else if(task.getTaskInfo().getStatus() == VideoDownloadTaskInfo.STATUS_RETRY) {
						message.getProgress().setState(7);
					} else if(task.getTaskInfo().getStatus() == VideoDownloadTaskInfo.STATUS_NORMAL) {
						if(videoIds.contains(task.getTaskInfo().getVideoId())) {
							message.getProgress().setState(1);
						} else {
							message.getProgress().setState(3);
						}
					} else {
						message.getProgress().setState(8);
					}
				}
				EventBus.getDefault().post(message);
			}
		} catch(ConcurrentModificationException e) {}

	}

	public void reportRunningTasksStatus() {
		reportAllTasksStatus(true);
	}

	/**
	 * Imports the saved tasks from resumePreviousTaskInfo as completed tasks with generated ids,
	 * moving each existing section file into the new task's path under its bare file name. Tasks
	 * without sections are skipped, and the imported tasks are neither mapped nor queued here.
	 */
	private synchronized void resumePreviousTasks() {
		List<VideoDownloadTaskInfo> taskInfos = VideoDownloadUtils.resumePreviousTaskInfo(context);
		for(VideoDownloadTaskInfo taskInfo : taskInfos) {
			if(taskInfo.getSections() == null || taskInfo.getSections().size() == 0) {
				continue;
			}
			VideoDownloadTaskInfo newTaskInfo = new VideoDownloadTaskInfo();
			// The suffix is the time in ms plus an int from 100 to 998; for example, a random
			// value of 0.5 gives 449.5 + 100, truncated to 549.
			newTaskInfo.setVideoId("previous" + System.currentTimeMillis() + ((int)(Math.random() * 899 + 100)));
			newTaskInfo.setTitle(taskInfo.getTitle());
			newTaskInfo.setSeriesId("" + System.currentTimeMillis() + ((int)(Math.random() * 899 + 100)));
			newTaskInfo.setPaused(false);
			newTaskInfo.setCompleted(true);
			newTaskInfo.setPrevious(true);
			// Built with no listener, so completion callbacks don't reach this manager.
			VideoDownloadTask task = new VideoDownloadTask(context, newTaskInfo);
			task.init();
			List<VideoSection> newVideoSections = new ArrayList<VideoSection>();
			for(VideoSection section : taskInfo.getSections()) {
				VideoSection newSection = new VideoSection();
				newSection.setFileName(FilenameUtils.getName(section.getFileName()));
				newSection.setNo(section.getNo());
				newSection.setCompleted(true);
				newVideoSections.add(newSection);
				File videoFile = new File(section.getFileName());
				if(videoFile.exists()) {
					// renameTo's result is ignored; if the move fails, the file stays put while
					// the section still lists the new name.
					videoFile.renameTo(new File(newTaskInfo.getPath(), newSection.getFileName()));
				}
			}
			newTaskInfo.setSections(newVideoSections);
			task.init();
		}
	}

	/**
	 * Re-adds saved tasks through addTask, which checks each one, maps it and queues it if it is
	 * unpaused and unfinished.
	 */
	private synchronized void resumeTasks() {
		List<VideoDownloadTaskInfo> taskInfos = VideoDownloadUtils.resumeTaskInfo(context);
		for(VideoDownloadTaskInfo taskInfo : taskInfos) {
			addTask(taskInfo);
		}
	}

	@Override
	public void run() {
		super.run();
		while(isRunning) {
			// Blocks until a slot and a task are ready, and returns null once the manager is
			// closed.
			VideoDownloadTask task = taskQueue.poll();
			// A task that was paused or completed while it waited is dropped here instead of being
			// started.
			if(task != null && !task.getTaskInfo().isPaused() && !task.getTaskInfo().isCompleted()) {
				runningTasks.add(task);
				task.start();
			}
		}
	}

	public void setNeedReport(boolean needReport) {
		this.needReport = needReport;
	}

	/**
	 * A thread that has ended can't start again, so after a close a fresh thread runs the manager.
	 * Previous tasks are imported before saved tasks are re-added.
	 */
	public void startManage() {
		if(!isRunning) {
			isRunning = true;
			if(!thread.isAlive()) {
				thread = thread.getState() == State.NEW ? thread : new Thread(this);
				thread.start();
			}
			resumePreviousTasks();
			resumeTasks();
		}
	}

	/**
	 * Only TYPE_ERROR messages with one of the listed codes are counted;
	 * CODE_ERROR_CONTINUE_TASK_NOT_EXIST and all other types are ignored.
	 */
	public void onEvent(VideoDownloadMessage message) {
		String videoId = message.getVideoId();
		int code = message.getCode();
		switch(message.getType()) {
		case VideoDownloadMessage.TYPE_ERROR:
			if(code == VideoDownloadMessage.CODE_ERROR_CREATE_FOLDER_FAILED) {
				CounterUtils.countEvent(PAGE, new String[]{"error_create_folder_failed#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_GET_PARSE_JAVASCRIPT) {
				CounterUtils.countEvent(PAGE, new String[]{"error_get_parse_javascript#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_GET_PARSE_PLAY_URL) {
				CounterUtils.countEvent(PAGE, new String[]{"error_get_parse_play_url#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_IO_ERROR) {
				CounterUtils.countEvent(PAGE, new String[]{"error_io_error#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_WRONG_PARSE_PLAY_URL) {
				CounterUtils.countEvent(PAGE, new String[]{"error_wrong_parse_play_url#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_NOT_INITED) {
				CounterUtils.countEvent(PAGE, new String[]{"error_not_inited#" + videoId});
			} else if(code == VideoDownloadMessage.CODE_ERROR_CANT_PARSE_URL_FROM_WEB) {
				CounterUtils.countEvent(PAGE, new String[]{"error_cant_parse_url_from_web#" + videoId});
			}
		}
	}

	/**
	 * Also clears null entries; the manager lock is reentrant, so calls from deleteTask, which
	 * already holds it, proceed.
	 */
	private synchronized void removeRunningTask(String videoId) {
		for(int i = 0; i < runningTasks.size(); i++) {
			VideoDownloadTask t = runningTasks.get(i);
			if(t == null || t.getTaskInfo().getVideoId().equals(videoId)) {
				runningTasks.remove(i);
			}
		}
	}
}
