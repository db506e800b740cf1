/*
 * Shows a tag's header and a paged list of its series, and lets the user add series to the tag.
 * The header can come at once from the "tag" extra, and it is refreshed by a TagShowApi call. The
 * list is paged by an HHApiListLoader whose footer button reports its state. Both this activity
 * and the loader listen to the shared network manager from onCreate until onDestroy. After series
 * are added, the header request is sent again and the list reloads.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.renvalio.android.api.SeriesTagIndexApi;
import tv.renvalio.android.api.TagShowApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.ocher.widget.SeriesTagAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * A tag and its series. Started with "tagId" (String) or "tag" (Tag), and optionally
 * "seriesCategories" (String[]) that narrows the series.
 */
public class TagActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
	private static final String GA_PREFIX = "tag";
	/**
	 * Identifies the SeriesAddActivity result in onActivityResult.
	 */
	private static final int REQUEST_ADD_SERIES = 1;

	private String tagId;
	private Tag tag;
	private String[] seriesCategories;
	private TagShowApi tagShowApi;
	private SeriesTagAdapter adapter;
	private HHApiListLoader<SeriesTag> loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag);

		tag = (Tag) getIntent().getSerializableExtra("tag");
		// A passed Tag wins over "tagId". The id is taken from the Tag whenever one is given.
		tagId = tag != null ? tag.getId() : getIntent().getStringExtra("tagId");
		seriesCategories = getIntent().getStringArrayExtra("seriesCategories");
		trackPageView(GA_PREFIX);

		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trackEvent(GA_PREFIX, "back");
				finish();
			}
		});
		findViewById(R.id.BtnAddSeries).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding is ignored until a Tag is known, either from the extra or from the
				// TagShowApi reply, because SeriesAddActivity is given the whole Tag.
				if (tag == null)
					return;
				Intent intent = new Intent(TagActivity.this, SeriesAddActivity.class);
				intent.putExtra("tag", tag);
				startActivityForResult(intent, REQUEST_ADD_SERIES);
				trackEvent(GA_PREFIX, "addSeries");
			}
		});
		// With a Tag extra the header shows right away. Otherwise it stays empty until the server
		// reply arrives.
		if (tag != null)
			showTag();

		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
		// The object is kept so its reply can be recognised and the same request sent again after
		// series are added.
		tagShowApi = new TagShowApi(tagId, seriesCategories);
		NetworkMgr.getInstance().startSync(tagShowApi);

		ListView listView = (ListView) findViewById(R.id.List);
		// The footer button is used only as a status line here. It is disabled while loading.
		View bottomView = getLayoutInflater().inflate(R.layout.list_btn, null);
		final Button bottomBtn = (Button) bottomView.findViewById(R.id.Btn);
		listView.setDivider(null);
		listView.addFooterView(bottomView);
		adapter = new SeriesTagAdapter(this, GA_PREFIX);
		listView.setAdapter(adapter);
		// The series list and the header use separate requests; both take the same tag id and
		// categories.
		loader = new HHApiListLoader<SeriesTag>(adapter, listView,
				new SeriesTagIndexApi(tagId, seriesCategories));
		loader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			@Override
			public void onStartLoading() {
				bottomBtn.setEnabled(false);
				bottomBtn.setText("正在载入中，请稍候...");
			}

			@Override
			public void onLoadingSucceeded() {
			}

			@Override
			public void onLoadingFailed() {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext()))
					bottomBtn.setText("服务器开小差了，稍等一会吧...");
				else
					bottomBtn.setText("您的网络好像不给力哦～");
			}

			@Override
			public void onLoadingFinished() {
				bottomBtn.setText("没有更多了...");
			}
		});
		// The loader receives API replies on its own, next to this activity's listener.
		NetworkMgr.getInstance().addOnApiCallFinishedListener(loader);
		loader.init();
	}

	private void showTag() {
		((TextView) findViewById(R.id.Title)).setText(tag.getDisplayedName());
		((TextView) findViewById(R.id.Intro)).setText(tag.getIntro());
		((TextView) findViewById(R.id.Statics)).setText(Html.fromHtml("<font color='#BF1313'>"
				+ (tag.getVoteCount() == null ? 0 : tag.getVoteCount()) + "</font>&nbsp;人顶&nbsp;&nbsp;"
				+ (tag.getSeriesCount() == null ? 0 : tag.getSeriesCount()) + "&nbsp;部剧&nbsp;&nbsp;"
				+ (tag.getTopicCount() == null ? 0 : tag.getTopicCount()) + "&nbsp;个话题"));
		String imageUrl = tag.getImageUrl();
		// If imageUrl is empty, the URL of the tag's image object is used instead.
		if (TextUtils.isEmpty(imageUrl) && tag.getImage() != null)
			imageUrl = tag.getImage().getUrl();
		((ImageView) findViewById(R.id.Image)).setImageResource(R.drawable.default_image);
		ImageLoader.getInstance().displayImage(imageUrl, (ImageView) findViewById(R.id.Image));
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// A failed reply, or one without data, leaves the current header as it is.
		if (response.getApi() == tagShowApi && response.isSucceeded() && response.getData() != null) {
			tag = (Tag) response.getData();
			showTag();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SeriesAddActivity always answers RESULT_CODE; the series it added are then in the list.
		if (requestCode == REQUEST_ADD_SERIES && resultCode == SeriesAddActivity.RESULT_CODE) {
			// Both the header counts and the series list are fetched again, so the added series
			// show up in each.
			NetworkMgr.getInstance().startSync(tagShowApi);
			loader.reload();
		}
	}

	@Override
	protected void onDestroy() {
		// Both listeners are removed, so replies that arrive late don't reach a destroyed
		// activity.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(loader);
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		super.onDestroy();
	}
}
