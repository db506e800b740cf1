/*
 * Shows a strip of topic images for a series and a link to all of them. The constructor prepares a
 * request for up to three image-only topics related to the series; getView inflates the strip,
 * wires the link and starts that request; onApiCallFinished fills or hides the strip from the
 * result. onApiCallFinished relies on getView having run, since it writes into the inflated view.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import tv.renvalio.android.api.TopicListApi;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TopicActivity;
import tv.renvalio.android.peach.moviekb.TopicImageActivity;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesTopicImageView implements SeriesViewItem {
	private final Context context;
	private final LayoutInflater inflater;
	private View view;
	private final TopicListApi topicListApi = new TopicListApi();
	private final Series series;
	private final SeriesViewListener listener;
	private final String prefix;

	public SeriesTopicImageView(Context mContext, Series mSeries, SeriesViewListener mListener, String mPrefix) {
		context = mContext;
		series = mSeries;
		listener = mListener;
		prefix = mPrefix;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		topicListApi.setRelatedObjectId(series.getId());
		topicListApi.setLimit(3);
		topicListApi.setImageOnly(true);
	}

	@Override
	public View getView() {
		view = inflater.inflate(R.layout.series_topic_image, null);
		view.findViewById(R.id.showAllImage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicImageActivity.class);
				intent.putExtra("seriesId", series.getId());
				intent.putExtra("seriesName", series.getName());
				if (listener != null) {
					listener.startActivity(intent);
					listener.trackEvent(prefix, "image_all.click");
				}
			}
		});
		NetworkMgr.getInstance().startSync(topicListApi);
		return view;
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Responses for other requests are ignored by identity; a failed or empty response leaves
		// the view unchanged.
		if (response.getApi() != topicListApi) {
			return;
		}
		
		if (response.isSucceeded() && response.getData() != null) {
			Map<String, String> imageUrlList = new HashMap<String, String>();
			Topic[] topics = (Topic[])response.getData();
			if (topics != null) {
				for (final Topic topic : topics) {
					if (topic.getImages() == null || topic.getImages().length < 1) {
						continue;
					}
					// The first image of each topic is requested at 240dp square converted to
					// pixels; topics without images or a URL are skipped, and a repeated topic id
					// keeps only its last URL.
					String url = topic.getImages()[0].getUrl(DensityUtil.dip2px(context, 240), DensityUtil.dip2px(context, 240));
					if (!TextUtils.isEmpty(url)) {
						imageUrlList.put(topic.get_id(), url);
					}
				}
			}
			// Fewer than three usable images hides the whole strip. Entries come out in HashMap
			// order, so the slot order need not follow the response order.
			if (imageUrlList.size() >= 3) {
				view.findViewById(R.id.TopicImageContainer).setVisibility(View.VISIBLE);
				view.setVisibility(View.VISIBLE);
				LinearLayout imageContainer = (LinearLayout)view.findViewById(R.id.imageContainer);
				int imageCounter = 0;
				for (final String topicId: imageUrlList.keySet()) {
					String url = imageUrlList.get(topicId);
					ImageView imageView = (ImageView)imageContainer.getChildAt(imageCounter);
					ImageLoader.getInstance().displayImage(url, imageView);
					// The slot index is copied to a final local so each click handler reports
					// image_<slot>.click for its own slot.
					final int imageIndex = imageCounter;
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, TopicActivity.class);
							intent.putExtra("topicID", topicId);
							if (listener != null) {
								listener.startActivity(intent);
								listener.trackEvent(prefix, "image_" + imageIndex + ".click");
							}
						}
					});
					if (imageCounter++ > 2) {
						break;
					}
				}
				
				if (listener != null) {
					listener.trackEvent(prefix, "image_show");
				}
				
				return;
			}
			
			view.findViewById(R.id.TopicImageContainer).setVisibility(View.GONE);
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onEvent(SeriesViewItemEvent event) {
	}
	
}
