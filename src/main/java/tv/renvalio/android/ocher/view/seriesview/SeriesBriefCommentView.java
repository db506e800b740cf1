/*
 * Builds a list of the series' brief-comment and actor tags, where each row shows the tag name and
 * a vote count the user can toggle, plus a bottom button that either opens the tag-adding screen
 * or loads more tags. getView inflates the layout and renders the tags already on the series.
 * Later pages come back through onApiCallFinished, which passes them to showBriefCommentTags
 * again. The fields tagIds, receivedTagCount and briefCommentTagCount persist across batches, so
 * repeated tags are skipped and each request's offset continues from what was received. A vote
 * changes the tag object locally as soon as its request is started, then the button is redrawn.
 */
package tv.renvalio.android.ocher.view.seriesview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.renvalio.android.api.SeriesSeriesTagIndexApi;
import tv.renvalio.android.api.SeriesTagUnvoteApi;
import tv.renvalio.android.api.SeriesTagVoteApi;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.SeriesTag;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.peach.moviekb.R;
import tv.renvalio.android.peach.moviekb.TagActivity;
import tv.renvalio.android.peach.moviekb.TagAddActivity;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

public class SeriesBriefCommentView implements SeriesViewItem {
    private final Context context;
    private final Series series;
    private final LayoutInflater INFLATER;
    private final SeriesViewListener listener;
    private final String prefix;
    private final String category;

    /**
     * Set by getView. showBriefCommentTags inserts rows into it, so getView must run before any
     * batch is shown.
     */
    private LinearLayout brirfCommnetTagList;
    /**
     * Counts rows actually added across all batches. It gives each row its position.
     */
    private int  briefCommentTagCount = 0;
    /**
     * Counts the tags received across all batches, shown, skipped or repeated. It is sent as the
     * offset of the next page request.
     */
    private int receivedTagCount = 0;
    private TextView btnbriefCommentBottom;
    private final SeriesSeriesTagIndexApi seriesTagIndexApi;
    /**
     * Ids of every SeriesTag seen across batches. An id is recorded before the type check, so a
     * repeat is skipped even when its first copy was not shown.
     */
    private List<String> tagIds = new ArrayList<String>();

    public SeriesBriefCommentView(Context context, Series series, SeriesViewListener listener, String prefix, String category) {
        this.context = context;
        this.series = series;
        this.listener = listener;
        this.prefix = prefix;
        this.category = category;

        INFLATER = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        seriesTagIndexApi = new SeriesSeriesTagIndexApi();
        seriesTagIndexApi.setSeriesId(series.getId());
        // Page size 7, which the load-more handler sets again before each request.
        seriesTagIndexApi.setLimit(7);
    }

    @Override
    public View getView() {
        View view = INFLATER.inflate(R.layout.series_brief_comment_tag, null);
        brirfCommnetTagList = ((LinearLayout) view.findViewById(R.id.BriefCommentTagList));
        // The button is looked up inside the list container and is its last child, which is why
        // rows are inserted just before the end.
        btnbriefCommentBottom = (TextView) brirfCommnetTagList.findViewById(R.id.BtnBriefCommentBottom);
        showBriefCommentTags(series.getSeriesTags());
        return view;
    }

    public void showBriefCommentTags(List<SeriesTag> seriesTags) {
        int showedTagNum = 0;
        for (SeriesTag seriesTag: seriesTags) {
            // Counted before the duplicate check, so the next offset covers every tag the server
            // returned.
            receivedTagCount++;
            if (tagIds.contains(seriesTag.getId())) continue;
            tagIds.add(seriesTag.getId());
            Tag tag = seriesTag.getTag();
            // Only these two tag types get a row. Other types and null tags are counted and
            // recorded but not shown.
            if ((tag != null) && ((tag.getT().intValue() == Tag.TYPE_SERIES_BRIEF_COMMENT) || (tag.getT().intValue() == Tag.TYPE_SERIES_ACTOR))) {
                View seriesTagElement = INFLATER.inflate(R.layout.series_tag_item, null);
                // Index childCount - 1 keeps the button last. With only the button present,
                // childCount is 1 and the row goes in at index 0.
                brirfCommnetTagList.addView(seriesTagElement, brirfCommnetTagList.getChildCount() - 1);
                // The position is the running total before the increment, so rows are numbered 0,
                // 1, 2 and so on, continuing across batches.
                renderSeriesTagElement(seriesTag, briefCommentTagCount, seriesTagElement);
                briefCommentTagCount++;
                showedTagNum++;
            }
        }

        // The choice depends only on rows shown in this batch. For example, a page of 7 that adds
        // 2 rows switches the button to adding a tag, while 3 or more keeps load-more.
        if (showedTagNum < 3) {
            btnbriefCommentBottom.setText("添加标签");
            btnbriefCommentBottom.setEnabled(true);
            btnbriefCommentBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TagAddActivity.class);
                    intent.putExtra("series", series);
                    if (listener != null) {
                        listener.startActivity(intent);
                        // Tracking uses the same listener guard, so nothing is recorded without a
                        // listener.
                        listener.trackEvent(prefix, category + "_addtag2");
                    }
                }
            });
        } else {
            btnbriefCommentBottom.setText("加载更多...");
            btnbriefCommentBottom.setEnabled(true);
            btnbriefCommentBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled while a request is pending so repeated taps don't
                    // start overlapping requests. The next call to this method, or a failed
                    // request, enables it again.
                    btnbriefCommentBottom.setText("正在加载...");
                    btnbriefCommentBottom.setEnabled(false);
                    seriesTagIndexApi.setLimit(7);
                    seriesTagIndexApi.setOffset(receivedTagCount);
                    NetworkMgr.getInstance().startSync(seriesTagIndexApi);
                }
            });
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onEvent(SeriesViewItemEvent event) {

    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> resp) {
        // The reference comparison picks out only this view's own request. If that request fails
        // or returns null data, the branch below re-enables the button.
        if ((resp.getApi() == seriesTagIndexApi) && (resp.isSucceeded()) && (resp.getData() != null))  {
            SeriesTag[] seriesTags = (SeriesTag[]) resp.getData();
            showBriefCommentTags(Arrays.asList(seriesTags));
        } else if (resp.getApi() == seriesTagIndexApi) {
            btnbriefCommentBottom.setText("加载更多...");
            btnbriefCommentBottom.setEnabled(true);
        }
    }

    /**
     * One listener is shared by every vote button. It reads the position, series and tag that
     * renderSeriesTagBtnUp stored on the clicked view.
     */
    private final View.OnClickListener seriesTagBtnUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag(R.id.Position);
            SeriesTag seriesTag = (SeriesTag) v.getTag(R.id.SeriesTag);
            Series series = (Series) v.getTag(R.id.Series);
            // Unvote or vote is chosen from the state before the toggle below.
            if (seriesTag.isVoted()) {
                NetworkMgr.getInstance().startSync(new SeriesTagUnvoteApi(seriesTag.getSeriesId(), seriesTag.getTagId()));
            } else {
                NetworkMgr.getInstance().startSync(new SeriesTagVoteApi(seriesTag.getSeriesId(), seriesTag.getTagId()));
            }
            // The count changes before the flip, so it reads the old state. An unvoted tag at 5
            // becomes 6 and voted. The server result is not awaited.
            seriesTag.setVoteCount(seriesTag.getVoteCount() + (seriesTag.isVoted() ? -1 : 1));
            seriesTag.setVoted(!seriesTag.isVoted());

            if (listener != null) {
                // This reads the state after the flip, so a new vote is tracked with "vote_".
                listener.trackEvent(prefix, category + "_" + (seriesTag.isVoted() ? "vote_" : "unvote_"));
            }
            renderSeriesTagBtnUp(series, seriesTag, position, v);

        }
    };

    private void renderSeriesTagBtnUp(Series series, SeriesTag seriesTag, int position, View wrapper) {
        TextView btnText = (TextView) wrapper.findViewById(R.id.btnText);
        ImageView btnIcon = (ImageView) wrapper.findViewById(R.id.btnIcon);
        btnText.setText(String.valueOf(seriesTag.getVoteCount()));
        if (seriesTag.isVoted()) {
            btnIcon.setImageResource(R.drawable.btn_digg_selected);
        } else {
            btnIcon.setImageResource(R.drawable.btn_digg_normal);
        }
        // These keyed tags are what seriesTagBtnUpListener reads back on a click.
        wrapper.setTag(R.id.Position, Integer.valueOf(position));
        wrapper.setTag(R.id.Series, series);
        wrapper.setTag(R.id.SeriesTag, seriesTag);
        wrapper.setOnClickListener(seriesTagBtnUpListener);
    }

    private void renderSeriesTagElement(SeriesTag seriesTag, int position, View wrapper) {
        final Tag tag = seriesTag.getTag();
        // With a null tag the row gets no name or click handler, but its vote button is still
        // rendered.
        if (tag != null) {
            TextView nameTextView = (TextView) wrapper.findViewById(R.id.Name);
            nameTextView.setText(tag.getDisplayedName());
            // Stored without a key. The click handler reads it back with v.getTag().
            wrapper.setTag(tag);
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tag tag = (Tag) v.getTag();
                    Intent intent = new Intent(context, TagActivity.class);
                    intent.putExtra("tagId", tag.getId());
                    if (listener != null) {
                        listener.startActivity(intent);
                        listener.trackEvent(prefix, category + "_tag");
                    }
                }
            });
        }
        // Passes the series field of this view.
        renderSeriesTagBtnUp(series, seriesTag, position, wrapper.findViewById(R.id.btnUp));
    }

}
