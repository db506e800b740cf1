/*
 * Shows up to eight avatars of a series' experts and a link to the full expert list. getView
 * inflates the layout, wires the show-all button and starts the request. onApiCallFinished fills
 * in the avatars when this view's own request succeeds. The view field is shared between the two
 * methods, so getView must run before the response is handled.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.renvalio.android.api.SeriesExpertIndexApi;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesExpert;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.SeriesExpertActivity;
import tv.renvalio.android.peach.moviekb.UserActivity;
import tv.renvalio.android.widget.RoundImageView;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesExpertView implements SeriesViewItem {
    private final Context context;
    private final Series series;
    private final LayoutInflater INFLATER;
    private final SeriesViewListener listener;
    private final String prefix;
    /**
     * Set by getView and read by onApiCallFinished to find the containers.
     */
    private View view;
    private final SeriesExpertIndexApi seriesExpertIndexApi;

    public SeriesExpertView(Context context, Series series, SeriesViewListener listener, String prefix) {
        this.context = context;
        this.series = series;
        this.listener = listener;
        this.prefix = prefix;
        INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        seriesExpertIndexApi = new SeriesExpertIndexApi(series.getId());
        // Requests 8 entries, which matches the cap in the avatar loop.
        seriesExpertIndexApi.setLimit(8);
    }

    @Override
    public View getView() {
        view = INFLATER.inflate(R.layout.series_expert_view, null);

        // Opens the full list only when a listener exists, passing the series id and name.
        view.findViewById(R.id.ShowAllSeriesExperts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    Intent intent = new Intent(context, SeriesExpertActivity.class);
                    intent.putExtra("seriesId", series.getId());
                    intent.putExtra("seriesName", series.getName());
                    listener.startActivity(intent);
                }
            }
        });
        // A request starts on every getView call. Its result arrives through onApiCallFinished.
        NetworkMgr.getInstance().startSync(seriesExpertIndexApi);
        return view;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onEvent(SeriesViewItemEvent event) {

    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {
        // Only a successful, non-null response to this view's own request object is handled.
        // Anything else leaves the container as the layout set it.
        if ((resp.getApi() == seriesExpertIndexApi) && (resp.isSucceeded()) && (resp.getData() != null))  {
            SeriesExpert[] experts = (SeriesExpert[]) resp.getData();

            // An empty array hides the whole expert section.
            if (experts.length > 0) {
                view.findViewById(R.id.SeriesExpertContainer).setVisibility(View.VISIBLE);

                ViewGroup imageContainer = (ViewGroup) view.findViewById(R.id.ImageContainer);
                // One params object is shared by every avatar: a 36dp square with weight 1, so the
                // avatars split the row width evenly.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 36), DensityUtil.dip2px(context, 36));
                llp.weight = 1;
                boolean firstExpert = true;
                for (int i = 0; i < experts.length; i++) {
                    // Caps the row at 8 avatars even if more are returned.
                    if (i >= 8) break;
                    final SeriesExpert expert = experts[i];
                    // This local variable shadows the view field. It holds one avatar cell.
                    View view = INFLATER.inflate(R.layout.series_expert_avatar, null);
                    imageContainer.addView(view, llp);
                    RoundImageView imageView = (RoundImageView) view.findViewById(R.id.ImageView);
                    imageView.setRectAdius(4f);

                    // The avatar is loaded only when there is a user and a non-empty URL.
                    // Otherwise the image keeps its layout default.
                    if ((expert.getUser() != null) && (!TextUtils.isEmpty(expert.getUser().getAvatarUrl()))) {
                        ImageLoader.getInstance().displayImage(expert.getUser().getAvatarUrl(), imageView);
                    }
                    // Only the first avatar shows the champion mask, and every later one hides it.
                    if (firstExpert) {
                        view.findViewById(R.id.ChampionMask).setVisibility(View.VISIBLE);
                        firstExpert = false;
                    } else {
                        view.findViewById(R.id.ChampionMask).setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Navigates only with a listener, a user and a non-empty user id.
                            // Otherwise the tap does nothing.
                            if ((listener != null) && (expert.getUser() != null) &&(!TextUtils.isEmpty(expert.getUser().getId()))) {
                                Intent intent = new Intent(context, UserActivity.class);
                                intent.putExtra("userId", expert.getUser().getId());
                                listener.startActivity(intent);
                            }
                        }
                    });
                }
            }  else {
                view.findViewById(R.id.SeriesExpertContainer).setVisibility(View.GONE);
            }
        }
    }
}
