/*
 * Renders a series' star rating and release date straight from the Series object. It makes no
 * requests, so its event and API callbacks do nothing.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.renvalio.android.data.Series;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.peterson.api.ApiCallResponse;

public class SeriesMovieMetaView implements SeriesViewItem {
    private final Context context;
    private final Series series;
    private final LayoutInflater INFLATER;

    public SeriesMovieMetaView(Context context, Series series) {
        this.context = context;
        this.series = series;
        INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onEvent(SeriesViewItemEvent event) {

    }

    @Override
    public View getView() {
        View v = INFLATER.inflate(R.layout.series_movie_meta, null);

        // A null or non-positive score leaves the stars as the layout draws them.
        if (series.getScore() != null && series.getScore() > 0) {
            LinearLayout starContainer = (LinearLayout) v.findViewById(R.id.StarContainerLinearLayout);
            // The score is halved to a star count. For example, 7.0 gives 3.5.
            float starLevel = (float) (series.getScore().floatValue() / 2.0);
            // The loop runs while i < starLevel, so a fraction adds one full star. For 3.5,
            // indexes 0 to 3 are filled.
            for (int i = 0; i < starLevel; i++) {
                if (i >= starContainer.getChildCount()) break;
                ImageView img = (ImageView) starContainer.getChildAt(i);
                img.setImageResource(R.drawable.series_icon_star_full);
            }
            // The half star overwrites the star at the whole-number index. For 3.5, index 3
            // becomes half, leaving three full stars and one half. A level of 1 or less never gets
            // a half star.
            if (starLevel > 1 && starLevel - (int) starLevel > 0.1 && starLevel < starContainer.getChildCount()) {
                ImageView img = (ImageView) starContainer.getChildAt((int) starLevel);
                img.setImageResource(R.drawable.series_icon_star_half);
            }
        }

        TextView releasedTimeTextView = (TextView) v.findViewById(R.id.ReleasedTimeTextView);
        if (series.getReleasedTime() == null) {
            // INVISIBLE keeps the text's space in the layout.
            releasedTimeTextView.setVisibility(View.INVISIBLE);
        } else {
            releasedTimeTextView.setVisibility(View.VISIBLE);
            // The release time is in seconds and is multiplied by 1000L to give milliseconds for
            // Date.
            Date date = new Date(series.getReleasedTime() * 1000L);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("CN"));
            // A date on the first of January shows only its year.
            String str = sdf.format(date).replace("-01-01", "");
            releasedTimeTextView.setText(str + " 上映");
        }

        return v;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {

    }
}
