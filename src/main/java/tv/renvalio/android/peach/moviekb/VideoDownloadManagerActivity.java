/*
 * Lists video download tasks in a ListView backed by DownloadingAdapter and drives
 * VideoDownloadService through intents whose integer "type" extra selects the request. A row tap
 * takes one of two paths. In edit mode, which the header button toggles and mirrors into the
 * adapter, it opens a delete dialog. Otherwise it acts on the row's state: it switches between
 * states 1 and 2, or, at state 4, plays the local files or re-queues the task when a file is
 * missing. Progress and completion arrive as VideoDownloadMessage events while the activity is
 * registered with EventBus, from onCreate until onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.misc.CounterUtils;
import tv.renvalio.android.misc.StorageUtils;
import tv.renvalio.android.ocher.download.VideoDownloadMessage;
import tv.renvalio.android.ocher.download.VideoDownloadService;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.android.ocher.widget.DownloadingAdapter;

public class VideoDownloadManagerActivity extends BaseActivity {
    /**
     * Category for every trackEvent and CounterUtils.countEvent call on this screen.
     */
    private static final String GA_PREFIX = "video_download_manager";
    /**
     * onItemClick reads this flag to choose between the delete dialog and the state actions, and
     * the header button keeps it in step with downAdapter.setEdit.
     */
    public boolean isEdit = false;

    DownloadingAdapter downAdapter;
    private ImageView editImageBtn;
    private ListView downloadList;

    /**
     * 计算存储空间
     */
    private void calcuMemory() {
        // The local-video figure is the size of the download base directory, while total and
        // remaining space come from the StorageUtils SD queries; each value is formatted by
        // StorageUtils.size with "0MB" as its second argument.
        File basePath = new File(VideoDownloadUtils.getBasePath(getApplicationContext()));

        StringBuilder sb = new StringBuilder();
        sb.append(" 总容量" + " ")
                .append(StorageUtils.size(StorageUtils.getSDTotalSize(), "0MB"))
                .append("   本地视频" + " ")
                .append(StorageUtils.size(StorageUtils.getDirSize(basePath), "0MB"))
                .append("   剩余空间" + " ")
                .append(StorageUtils.size(StorageUtils.getSDAvailableSize(), "0MB"));
        ((TextView) findViewById(R.id.memory_info_text)).setText(sb.toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_download_manager);

        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        editImageBtn = (ImageView)findViewById(R.id.play_record_edit);
        // downAdapter is assigned further down in onCreate, but clicks can only arrive after
        // onCreate returns, so it is set by the time this runs.
        editImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = !isEdit;
                // Every toggle is tracked once as "edit", then counted again under a name for the
                // mode just entered.
                trackEvent(GA_PREFIX, "edit");
                if (isEdit) {
                    editImageBtn.setImageResource(R.drawable.complete_btn);
                    downAdapter.setEdit(true);
                    CounterUtils.countEvent(GA_PREFIX, "edit_download_list");
                } else {
                    editImageBtn.setImageResource(R.drawable.edit_btn);
                    downAdapter.setEdit(false);
                    CounterUtils.countEvent(GA_PREFIX, "cancel_edit_download_list");
                }
            }
        });
        downAdapter = new DownloadingAdapter(this);

        downloadList = (ListView)findViewById(R.id.List);
        downloadList.setDivider(null);
        downloadList.setAdapter(downAdapter);
        downAdapter.setList(downloadList);
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The row's progress object and, further down, its ViewHolder are read from view
                // tags keyed by R.id.Url and R.id.list, so this listener depends on the adapter
                // storing them there.
                final VideoDownloadMessage.VideoDownloadProgress process = (VideoDownloadMessage.VideoDownloadProgress) view.getTag(R.id.Url);
                if (isEdit) {//进入编辑模式，可以删除下载条目
                    String msg = "确定删除当前任务？";
                    // A state 4 row gets the wording about deleting the local offline file instead
                    // of the task.
                    if (process.getState() == 4) {
                        msg = "确定删除本地离线文件？";
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoDownloadManagerActivity.this)
                            .setTitle("温馨提示")
                            .setMessage(msg)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The row leaves the adapter first, then a type 6 request with
                                    // the videoId goes to the service; position is the one
                                    // captured when the row was tapped.
                                    downAdapter.removeItem(position);
                                    Intent intent = new Intent(getApplicationContext(), VideoDownloadService.class);
                                    intent.putExtra("type", 6);
                                    intent.putExtra("videoId", process.getVideoId());
                                    startService(intent);
                                    CounterUtils.countEvent(GA_PREFIX, "downloading_item_delete_confirm");
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CounterUtils.countEvent(GA_PREFIX, "downloading_item_delete_cancel");
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    CounterUtils.countEvent(GA_PREFIX, "downloading_item_delete_clicked");
                } else {//暂停、继续下载
                    int state = process.getState();
                    final DownloadingAdapter.ViewHolder holder = (DownloadingAdapter.ViewHolder)view.getTag(R.id.list);
                    // Only states 1, 2 and 4 do anything; any other state falls to default and is
                    // ignored.
                    switch (state) {
                        case 1:
                            // State 1 becomes 2 in the adapter's data and the service gets a type
                            // 4 request; the holder's text and icon are patched in place so the
                            // row changes without waiting for a progress event.
                            downAdapter.getData().get(position).setState(2);
                            Intent intent = new Intent(getApplicationContext(), VideoDownloadService.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("videoId", process.getVideoId());
                            startService(intent);
                            // replace changes the text only if the current status holds that exact
                            // substring, otherwise the info line stays as it was.
                            holder.info.setText(holder.info.getText().toString().replace("正在离线", "任务暂停"));
                            holder.icon.setImageResource(R.drawable.icon_download);
                            CounterUtils.countEvent(GA_PREFIX, "downloading_item_pause");
                            break;
                        case 2:
                            // Mirror of case 1: state 2 goes back to 1 with a type 5 request and
                            // the reverse icon and text swap.
                            downAdapter.getData().get(position).setState(1);
                            Intent intent2 = new Intent(getApplicationContext(), VideoDownloadService.class);
                            intent2.putExtra("type", 5);
                            intent2.putExtra("videoId", process.getVideoId());
                            startService(intent2);
                            holder.icon.setImageResource(R.drawable.icon_pause);
                            holder.info.setText(holder.info.getText().toString().replace("任务暂停", "正在离线"));
                            CounterUtils.countEvent(GA_PREFIX, "downloading_item_resume");
                            break;
                        case 4:
                            trackEvent(GA_PREFIX, "download_series");
                            // A state 4 row with a null or empty path list does nothing beyond the
                            // tracked event.
                            if (process.getFilePaths() != null && process.getFilePaths().size() > 0) {
                                List<String> filePaths = process.getFilePaths();
                                String[] uriStr = new String[filePaths.size()];
                                boolean filesExist = true;
                                // Every path becomes a file URI, but filesExist turns false at the
                                // first missing file and stays false; with paths [a, b] and b
                                // absent, playback is skipped and the task is re-queued.
                                for (int i = 0; i < filePaths.size(); i++) {
                                    File file = new File(filePaths.get(i));
                                    filesExist = filesExist && file.exists();
                                    Uri fileUri = Uri.fromFile(file);
                                    uriStr[i] =  fileUri.toString();
                                }
                                if (uriStr.length > 0 && filesExist) {
                                    // The player receives the first URI as videoPlayUrl and the
                                    // whole array as videoPlayUris, along with title, page URL and
                                    // videoId.
                                    Intent playIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                                    playIntent.putExtra("videoPlayUrl", uriStr[0]);
                                    playIntent.putExtra("videoPlayUris", uriStr);
                                    playIntent.putExtra("title", process.getTitle());
                                    playIntent.putExtra("videoPageUrl", process.getVideoPageUrl());
                                    playIntent.putExtra("videoId", process.getVideoId());
                                    startActivity(playIntent);
                                    CounterUtils.countEvent(GA_PREFIX, "play_downloaded_video");
                                } else {//下载目录中文件已经有问题了，所以从新下载这个任务
                                    Toast.makeText(getApplicationContext(), "视频源文件损坏或不完整，正在重新下载", Toast.LENGTH_SHORT).show();
                                    // Here the row is removed by object rather than by position.
                                    // Three requests then go out in order: type 6 for the videoId,
                                    // type 2 with only the videoId, and type 2 with series id,
                                    // series name and title.
                                    downAdapter.removeItem(process);
                                    Intent intent3 = new Intent(getApplicationContext(), VideoDownloadService.class);
                                    intent3.putExtra("type", 6);
                                    intent3.putExtra("videoId", process.getVideoId());
                                    startService(intent3);
                                    Intent intent5 = new Intent(getApplicationContext(), VideoDownloadService.class);
                                    intent5.putExtra("type", 2);
                                    intent5.putExtra("videoId", process.getVideoId());
                                    startService(intent5);
                                    Intent intent4 = new Intent(getApplicationContext(), VideoDownloadService.class);
                                    intent4.putExtra("type", 2);
                                    intent4.putExtra("seriesId", process.getSeriesId());
                                    intent4.putExtra("videoId", process.getVideoId());
                                    intent4.putExtra("seriesName", process.getSeriesName());
                                    intent4.putExtra("title", process.getTitle());
                                    startService(intent4);
                                    CounterUtils.countEvent(GA_PREFIX, "play_downloaded_video_failed");
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        calcuMemory();

        // Registering before the type 11 and 12 requests lets messages the service posts
        // afterwards reach onEventMainThread.
        EventBus.getDefault().register(this);

        Intent intent = new Intent(getApplicationContext(), VideoDownloadService.class);
        intent.putExtra("type", 11);
        startService(intent);
        Intent rintent = new Intent(getApplicationContext(), VideoDownloadService.class);
        rintent.putExtra("type", 12);
        startService(rintent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, no further download messages reach this instance; the type 13
        // request then goes to the service.
        EventBus.getDefault().unregister(this);

        Intent intent = new Intent(getApplicationContext(), VideoDownloadService.class);
        intent.putExtra("type", 13);
        startService(intent);
    }

    /**
     * EventBus calls this on the main thread for each posted VideoDownloadMessage while
     * registered, so the adapter is only touched from the UI thread.
     */
    public void onEventMainThread(VideoDownloadMessage message) {
        switch (message.getType()) {
            case VideoDownloadMessage.TYPE_PROCESS:
                // Messages without a progress payload are dropped; TYPE_PROCESS passes it to
                // updateItem and TYPE_COMPLETED to completeItem.
                if (downAdapter != null && message.getProgress() != null) {
                    downAdapter.updateItem(message.getProgress());
                }
                break;
            case VideoDownloadMessage.TYPE_COMPLETED:
                if (downAdapter != null && message.getProgress() != null) {
                    downAdapter.completeItem(message.getProgress());
                }
                break;
            default:
                break;
        }
    }
}
