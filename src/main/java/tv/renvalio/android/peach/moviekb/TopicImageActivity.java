/*
 * Shows a series' image-only topics in a two-column list, paged by an HHApiListLoader. The footer
 * button reports the loader's state. The series id and name come from the "seriesId" and
 * "seriesName" extras. The loader listens to the shared network manager until onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;

import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.ocher.widget.SeriesTopicListAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * All image topics of the series in the "seriesId" extra, as image cards in two columns. A card
 * opens the topic.
 */
public class TopicImageActivity extends BaseActivity {
	private static final String GA_PREFIX = "topicImage";

	private Button btnBottom;
	private SeriesTopicListAdapter adapter;
	private TopicListApi topicListApi;
	private HHApiListLoader<Topic> listLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_image_list);

		((TextView) findViewById(R.id.Title)).setText(getIntent().getStringExtra("seriesName"));
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		MultiColumnListView listView = (MultiColumnListView) findViewById(R.id.List);
		listView.setColumnNumber(2);

		View bottom = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_btn, null);
		bottom.findViewById(R.id.CopyRightText).setVisibility(View.GONE);
		btnBottom = (Button) bottom.findViewById(R.id.Btn);
		listView.addFooterView(bottom);

		adapter = new SeriesTopicListAdapter(this, GA_PREFIX);
		// The image display type and the "image" group are set before the adapter is attached.
		adapter.setDisplayType(SeriesTopicListAdapter.DISPLAY_TYPE_IMAGE);
		adapter.setTopicGroup("image");
		listView.setAdapter(adapter);

		topicListApi = new TopicListApi();
		topicListApi.setRelatedObjectId(getIntent().getStringExtra("seriesId"));
		// The request is limited to the given series and to topics that have images.
		topicListApi.setImageOnly(true);

		listLoader = new HHApiListLoader<Topic>(adapter, listView, topicListApi);
		listLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			public void onStartLoading() {
				btnBottom.setEnabled(false);
				btnBottom.setText("正在载入中，请稍候...");
			}

			public void onLoadingSucceeded() {
			}

			public void onLoadingFailed() {
				// The button stays disabled after loading fails or finishes. This code never
				// enables it again.
				btnBottom.setEnabled(false);
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					btnBottom.setText("服务器开小差了，稍等一会吧...");
				} else {
					btnBottom.setText("您的网络好像不给力哦～");
				}
			}

			public void onLoadingFinished() {
				btnBottom.setEnabled(false);
				// The message depends on the row count when loading finishes: with no rows it says
				// there are no image topics yet.
				btnBottom.setText(adapter.getCount() > 0 ? "没有更多了..." : "暂时还没有图片帖子");
			}
		});
		NetworkMgr.getInstance().addOnApiCallFinishedListener(listLoader);
		listLoader.init();

		trackPageView(GA_PREFIX);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The loader is unregistered, so replies that arrive after the activity is gone no longer
		// reach it.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(listLoader);
	}
}
