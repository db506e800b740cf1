/*
 * Shows one user's page: a header with the user's details above a paged list of that user's
 * topics. onCreate builds the list with the header, then starts two network calls. UserShowApi's
 * answer is written into the title and header by onApiCallFinished, and UserTopicListApi is paged
 * into the adapter by an HHApiListLoader. The activity and the loader are both listeners on the
 * shared NetworkMgr: they are registered in onCreate and removed in onDestroy, so neither gets
 * answers after the page is gone.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tv.renvalio.android.api.UserShowApi;
import tv.renvalio.android.api.UserTopicListApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.User;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.ocher.widget.TopicListAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * A user's page (extra "userId"): nick, avatar and score, a link to the series the user follows,
 * and the user's topics.
 */
public class UserActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
    /**
     * Passed to the adapter and used as this page's tracked view name.
     */
    private static final String GA_PREFIX = "user";

    private String userId;
    private View header;
    private UserShowApi userShowApi;
    private HHApiListLoader<Topic> topicListLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user);
        // Null when the extra is absent; it is then passed on as is to both apis and to the
        // followed-series page.
        userId = getIntent().getStringExtra("userId");

        findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated without a parent because addHeaderView gives it list layout params. It is kept
        // in a field so onApiCallFinished can fill it in later.
        header = getLayoutInflater().inflate(R.layout.user_header, null);
        header.findViewById(R.id.FollowedSeriesLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, FollowedSeriesActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });

        ListView listView = (ListView) findViewById(R.id.List);
        // The header is added before setAdapter, which older Android versions require.
        listView.addHeaderView(header);
        TopicListAdapter adapter = new TopicListAdapter(this, GA_PREFIX);
        adapter.setAvatarClickable(false);
        listView.setAdapter(adapter);

        // Registered before the call starts, so the answer has a listener whenever it arrives.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
        userShowApi = new UserShowApi(userId);
        NetworkMgr.getInstance().startSync(userShowApi);

        topicListLoader = new HHApiListLoader<Topic>(adapter, listView, new UserTopicListApi(userId));
        // The loader is registered on its own; it drops answers for any api but its own.
        NetworkMgr.getInstance().addOnApiCallFinishedListener(topicListLoader);
        // Requests the first page; later pages come as the list is scrolled to its end.
        topicListLoader.init();

        trackPageView(GA_PREFIX);
    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> response) {
        // Answers for other calls, including the topic pages, also reach this listener. Comparing
        // by identity with userShowApi picks out this call's answer. A failure or null data leaves
        // the header as it was.
        if (response.getApi() != userShowApi || !response.isSucceeded() || response.getData() == null) return;
        // The cast relies on UserShowApi answering with a User.
        User user = (User) response.getData();
        ((TextView) findViewById(R.id.Title)).setText(user.getNick());
        ((TextView) header.findViewById(R.id.NickTextView)).setText(user.getNick());
        ((TextView) header.findViewById(R.id.ScoreTextView)).setText(user.getScore() + " 积分");
        // Uses the adapter's avatar options, so the header avatar is drawn the same way as the
        // avatars in the rows.
        ImageUtil.loadRoundBitmap(user.getAvatarUrl(), (ImageView) header.findViewById(R.id.AvatarImageView),
                TopicListAdapter.AVATER_DISPLAY_IMAGE_OPTIONS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // NetworkMgr is a shared instance, so both listeners are removed here; otherwise it would
        // keep delivering to this finished activity and its loader.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(topicListLoader);
    }
}
