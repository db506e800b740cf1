/*
 * Composes and sends a new topic made of a title, body text, an optional video URL, uploaded
 * images and one related tag or series, all submitted in a single NewTopicApi call. A ViewSwitcher
 * flips between the compose form and a search list. Choosing tag or series in a dialog records the
 * current related type, fills the list through a fresh HHApiListLoader, and tapping a row sets
 * relatedObjectId and relatedObjectType and flips back. Images upload one at a time under the
 * uploading flag, and their hosted URLs collect in imageUris until submit. The activity hears
 * every NetworkMgr result, acts only on its own submit call and on a wording config fetched at
 * start, and unregisters itself and both loaders in onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.Vector;

import org.json.JSONObject;

import tv.renvalio.android.api.ConfigShowApi;
import tv.renvalio.android.api.NewTopicApi;
import tv.renvalio.android.api.SeriesSearchApi;
import tv.renvalio.android.api.TagSearchApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.ScoreAchievementWording;
import tv.renvalio.android.data.Series;
import tv.renvalio.android.data.Tag;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.FileUtils;
import tv.renvalio.android.ocher.qiniu.IO;
import tv.renvalio.android.ocher.qiniu.JSONObjectRet;
import tv.renvalio.android.ocher.qiniu.PutExtra;
import tv.renvalio.android.ocher.widget.SeriesAdapter;
import tv.renvalio.android.ocher.widget.TagAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Registered with NetworkMgr in initData, so onApiCallFinished receives every finished API call
 * and must filter them by identity.
 */
public class NewTopicActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
    protected static final String TAG = "NewTopicActivity";
    private static final String GA_PREFIX = "new.topic";

    // from activity
    public static final String RELATED_OBJECT_NAME = "related_object_name";
    /**
     * Intent extra keys read in onCreate; RELATED_OBJECT_TYPE takes the strings "tag", "series" or
     * "celebrity", and any other value maps to -1.
     */
    public static final String RELATED_OBJECT_ID = "related_object_id";
    public static final String RELATED_OBJECT_TYPE = "related_object_type";
    public static final String BOARD_ID = "board_id";

    /**
     * Request code shared by both image buttons; onActivityResult handles only this code.
     */
    public static final int PICK_PICTURE_RESUMABLE = 0;
    public static String domain = "media-host.example";
    /**
     * Fetched once when the instance is built and reused for every upload from this screen.
     */
    public String UP_TOKEN = tv.renvalio.android.ocher.qiniu.Config.getToken();

    private ViewSwitcher viewSwitcher;
    private InputMethodManager imm;
    private LayoutInflater inflater;

    private NewTopicApi newTopicApi;
    private SeriesSearchApi seriesSearchApi;
    private HHApiListLoader<Series> seriesListLoader;
    private TagSearchApi tagSearchApi;
    private HHApiListLoader<Tag> tagListLoader;
    private ConfigShowApi<ScoreAchievementWording> scoreAchievementWordingApi;

    private ListView seriesListView;

    private RelativeLayout addImageBtn;
    private RelativeLayout addVideoBtn;
    private ImageView addImageViewBtn;
    private TextView addSeriesBtn;
    private LinearLayout backButton;
    private LinearLayout chooseTagBackBtn;

    /**
     * Hosted URLs of finished uploads, appended in the order the uploads complete and sent with
     * the topic; thumbnails are inserted at the front, so list order and screen order can differ.
     */
    private Vector<String> imageUris;
    private SeriesAdapter seriesAdapter;
    private LinearLayout uploadImageViewGroup;

    private LinearLayout searchBar;
    private TextView title_ChooseTag;

    /**
     * Replaced on every tag listing or search, so it always belongs to the loader currently
     * attached to seriesListView.
     */
    private TagAdapter chooseTagOrSeriesAdapter;

    private RelativeLayout confirmBtn;
    private ScoreAchievementWording achievementWording;

    /**
     * A null id together with type -1 means no related object; both go to the server as they
     * stand.
     */
    private String relatedObjectId = null;
    private int relatedObjectType = -1;
    /**
     * relatedObjectType before the chooser was opened; its back button restores it.
     */
    private int chooserPreviousType = -1;
    private String relatedObjectName = null;
    private String boardId;
    /**
     * Either null or a string that passed the http/https prefix check in the video dialog.
     */
    private String videoUrl = null;

    /**
     * Set when an upload starts and cleared by its success or failure callback; while set, new
     * picks are refused.
     */
    boolean uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_newtopic);
        inflater = getLayoutInflater();
        // An empty extra is treated the same as a missing one, so the matching field keeps its
        // default.
        String mRelatedObjectName = getIntent().getStringExtra(RELATED_OBJECT_NAME);
        String mRelatedObjectId = getIntent().getStringExtra(RELATED_OBJECT_ID);
        String mRelatedObjectType = getIntent().getStringExtra(RELATED_OBJECT_TYPE);
        boardId = getIntent().getStringExtra(BOARD_ID);
        if (mRelatedObjectName != null && !mRelatedObjectName.equals("")) {
            relatedObjectName = mRelatedObjectName;
        }

        if (mRelatedObjectId != null && !mRelatedObjectId.equals("")) {
            relatedObjectId = mRelatedObjectId;
        }

        // A missing extra leaves the type at -1, the same result as an unknown string.
        if (mRelatedObjectType != null && !mRelatedObjectType.equals("")) {
            if (mRelatedObjectType.equals("tag")) {
                relatedObjectType = Topic.RELATED_OBJECT_TYPE_TAG;
            } else if (mRelatedObjectType.equals("series")) {
                relatedObjectType = Topic.RELATED_OBJECT_TYPE_SERIES;
            } else if (mRelatedObjectType.equals("celebrity")) {
                relatedObjectType = Topic.RELATED_OBJECT_TYPE_CELEBRITY;
            } else {
                relatedObjectType = -1;
            }
        }

        // Configure views
        initView();
        initData();
        trackPageView(GA_PREFIX);
    }

    private void initData() {
        imageUris = new Vector<String>();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // request score achievement wording
        scoreAchievementWordingApi = new ConfigShowApi<ScoreAchievementWording>(
                ScoreAchievementWording.class, "score_archive_wording");
        // The result comes back through onApiCallFinished, which stores it as achievementWording
        // for the success toast.
        NetworkMgr.getInstance().startSync(scoreAchievementWordingApi);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(this);

    }

    /**
     * Configures UI
     */
    private void initView() {
        /*
        * ViewSwitcher between 1. title + content
        * 2. choose tag/series
        */
        viewSwitcher = (ViewSwitcher) findViewById(R.id.topic_newtopic_viewswitcher);

        // Upload and add video button
        addVideoBtn = (RelativeLayout) findViewById(R.id.BtnAddVideo);
        addVideoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText videoUrlEditText = new EditText(NewTopicActivity.this);
                videoUrlEditText.setSingleLine(true);
                videoUrlEditText.setHint("请输入视频 URL 地址");

                // Prefills the dialog with the URL already held; a null value shows an empty
                // field.
                videoUrlEditText.setText(videoUrl);
                new AlertDialog.Builder(NewTopicActivity.this)
                        .setTitle("添加视频")
                        .setView(videoUrlEditText)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                videoUrl = videoUrlEditText.getText().toString();
                                if (!videoUrl.startsWith("http://") && !videoUrl.startsWith("https://")) {
                                    videoUrl = null;
                                    Toast.makeText(NewTopicActivity.this, "视频地址不合法 :(", Toast.LENGTH_LONG).show();
                                }

                                // update add video button
                                if (videoUrl == null || "".equals(videoUrl)) {
                                        ((ImageView) addVideoBtn.findViewById(R.id.imageView)).setImageResource(R.drawable.topic_footer_video_btn);
                                } else {
                                    ((ImageView) addVideoBtn.findViewById(R.id.imageView)).setImageResource(R.drawable.topic_footer_video_btn_selected);
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        // Upload Image
        addImageBtn = (RelativeLayout) findViewById(R.id.BtnAddImage);
        addImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both image controls open the same gallery pick; the chosen image arrives in
                // onActivityResult.
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_PICTURE_RESUMABLE);
                trackEvent(GA_PREFIX, "upload.image.click");

            }
        });
        addImageViewBtn = (ImageView) findViewById(R.id.AddedImageView0);
        addImageViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, PICK_PICTURE_RESUMABLE);
                trackEvent(GA_PREFIX, "upload.image.click");

            }
        });

        // Series
        addSeriesBtn = (TextView) findViewById(R.id.BtnAddSeriesOrTag);
        addSeriesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Build a dialog for choosing tag or series
                buildChooseDialog();
                trackEvent(GA_PREFIX, "related.object.click");

            }
        });

        // The button starts out showing the related name passed in by the caller.
        if (relatedObjectName != null && !relatedObjectName.equals("")) {
            addSeriesBtn.setText(relatedObjectName);
        }


        // Top back button
        backButton = (LinearLayout) findViewById(R.id.BtnBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
            }
        });

        // 选择话题相关合集, 添加或者加更多时使用的搜索列表
        searchBar = (LinearLayout) inflater.inflate(R.layout.home_tab_search_top, null);
        final EditText editText = (EditText) searchBar.findViewById(R.id.TxtSearch);
        chooseTagBackBtn = (LinearLayout) findViewById(R.id.BtnBack_ChooseTag);
        chooseTagBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the compose view, restores the related type and clears the query. The
                // loaded list is kept.
                viewSwitcher.showPrevious();
                relatedObjectType = chooserPreviousType;
                editText.setText(""); // Reset search bar
            }
        });

        Button btnSearch = (Button) searchBar.findViewById(R.id.BtnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = editText.getText().toString();
                doSearch(key);
            }
        });

        seriesListView = (ListView) findViewById(R.id.SeriesList);
        // remove undesired divider
        seriesListView.setDivider(null);
        // The header takes list position 0, so the click handler reads the item from the row's
        // view tags instead of using positions.
        seriesListView.addHeaderView(searchBar);
        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tag rows are checked first, then series rows. A row with neither, such as the
                // header, clears the id but keeps the label and type, and still flips back to the
                // form.
                Tag tag = (Tag) view.getTag(R.id.Tag);

                if (tag == null) {
                    Series series = (Series) view.getTag(R.id.Series);
                    if (series != null) {
                        addSeriesBtn.setText(series.getName());
                        relatedObjectId = series.getId();
                        relatedObjectType = Topic.RELATED_OBJECT_TYPE_SERIES;
                    } else {
                        relatedObjectId = null;
                    }
                } else {
                    addSeriesBtn.setText(tag.getName());
                    relatedObjectId = tag.getId();
                    relatedObjectType = Topic.RELATED_OBJECT_TYPE_TAG;
                }

                viewSwitcher.showPrevious();
            }
        });

        uploadImageViewGroup = (LinearLayout) findViewById(R.id.UploadImageViewGroup);
        uploadImageViewGroup.setVisibility(View.VISIBLE);

        title_ChooseTag = (TextView) findViewById(R.id.Title_ChooseTag);

        confirmBtn = (RelativeLayout) findViewById(R.id.newtopic_confirm_layout);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only logged-in users reach newTopic; others get the login prompt.
                if (AccountManager.getInstance().isLogin()) {
                    trackEvent(GA_PREFIX, "send.login");
                    if (newTopic()) {
                    }
                } else {
                    trackEvent(GA_PREFIX, "send.unlogin");
                    builLoginDialog();
                }
            }
        });

    }

    protected void doSearch(String key) {
        // The search follows whichever chooser is open; with any other type, such as -1 or
        // celebrity, the search does nothing.
        if (relatedObjectType == Topic.RELATED_OBJECT_TYPE_TAG) {
            // Each search replaces the adapter and loader fields and registers the new loader for
            // API results in place of the old one.
            NetworkMgr.getInstance().removeOnApiCallFinishedListener(tagListLoader);
            // A keyed tag search keeps the same ancestor filter as the default listing but drops
            // the type array set by initChooseTagApi.
            tagSearchApi = new TagSearchApi(key, 0, 30);
            tagSearchApi.setAncestorTagIds(TagSearchApi.MONGOID_SERIES);
            chooseTagOrSeriesAdapter = new TagAdapter(this, "", true);
            seriesListView.setAdapter(chooseTagOrSeriesAdapter);
            tagListLoader = new HHApiListLoader<Tag>(chooseTagOrSeriesAdapter, seriesListView,
                    tagSearchApi);
            NetworkMgr.getInstance().addOnApiCallFinishedListener(tagListLoader);
            tagListLoader.init();
            tagListLoader.load();
        } else if (relatedObjectType == Topic.RELATED_OBJECT_TYPE_SERIES) {
            NetworkMgr.getInstance().removeOnApiCallFinishedListener(seriesListLoader);
            seriesSearchApi = new SeriesSearchApi(key);
            seriesAdapter = new SeriesAdapter(this, "", true);
            seriesListView.setAdapter(seriesAdapter);
            seriesListLoader = new HHApiListLoader<Series>(seriesAdapter, seriesListView,
                    seriesSearchApi);
            NetworkMgr.getInstance().addOnApiCallFinishedListener(seriesListLoader);
            seriesListLoader.init();
            seriesListLoader.load();
        }
    }

    protected void builLoginDialog() {
        new AlertDialog.Builder(this)
                .setMessage("您还没有登录，登录后即可发帖和回帖啦！快去登录吧！")
                .setNegativeButton("登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(NewTopicActivity.this, LoginActivity.class);
                        startActivity(intent);
                        trackEvent(GA_PREFIX, "login.confirm");
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                trackEvent(GA_PREFIX, "login.cancel");
            }
        }).show();
    }

    protected boolean newTopic() {

        boolean ret = false;
        EditText titleEditText = (EditText) findViewById(R.id.Topic_Title);
        EditText contentEditText = (EditText) findViewById(R.id.Topic_Content);
        String title = titleEditText.getText().toString();

        // Only the title is required; an empty body is sent as an empty string, and a title of
        // spaces passes this check.
        if (title.equals("")) {
            Toast.makeText(getApplicationContext(), "标题不能为空", Toast.LENGTH_LONG).show();
            return ret;
        }

        // Disabled here to block double submits; only the failure branch of onApiCallFinished
        // enables it again.
        findViewById(R.id.newtopic_confirm_layout).setEnabled(false);

        showLoadingNotification();

        String content = contentEditText.getText().toString();

        Vector<String> videoUris = new Vector<String>();
        // The video list holds zero or one URL.
        if (videoUrl != null) videoUris.add(videoUrl);

        newTopicApi = new NewTopicApi(title);
        newTopicApi.setContent(content);
        newTopicApi.setRelatedObjectType(relatedObjectType);
        newTopicApi.setRelatedObjectId(relatedObjectId);
        newTopicApi.setImageUrls(imageUris);
        newTopicApi.setVideoUrls(videoUris);
        newTopicApi.setBoardId(boardId);
        // The outcome arrives in onApiCallFinished, matched against newTopicApi by identity.
        NetworkMgr.getInstance().startSync(newTopicApi);

        // True means the request was sent, not that the topic was created.
        ret = true;
        return ret;
    }

    protected void buildChooseDialog() {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"添加标签", "添加节目"},
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Saved before the loaders switch the type, so the chooser's back
                                // button can restore it; dismissing this dialog without a choice
                                // changes nothing.
                                chooserPreviousType = relatedObjectType;
                                switch (which) {
                                    case 0:
                                        initChooseTagApi();
                                        viewSwitcher.showNext();
                                        title_ChooseTag.setText("添加标签");
                                        trackEvent(GA_PREFIX, "related.object.tag.click");
                                        break;
                                    case 1:
                                        initChooseSeriesApi();
                                        viewSwitcher.showNext();
                                        title_ChooseTag.setText("添加节目");
                                        trackEvent(GA_PREFIX, "related.object.series.click");
                                        break;
                                }
                            }
                        }

                ).show();
    }

    /**
     * v is an image thumbnail added by onActivityResult.
     */
    protected void builDeleteDialog(final View v) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ImageView imageView = (ImageView) v;
                        uploadImageViewGroup.removeView(imageView);
                        // The tag is the image's URL once its upload has finished, else null, which
                        // removes nothing.
                        imageUris.remove(imageView.getTag());
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Default tag listing with no query, narrowed by the type array and the series ancestor ids.
     */
    private void initChooseTagApi() {
        // init specific tag api
        relatedObjectType = Topic.RELATED_OBJECT_TYPE_TAG;

        // select tags for topic related object
        int[] t = {
                TagSearchApi.TYPE_SERIES_BRIEF_COMMENT,
        };

        // The old loader is unregistered before its fields are replaced, so it stops receiving
        // results for a list it no longer feeds.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(tagListLoader);
        tagSearchApi = new TagSearchApi(0, 30);
        tagSearchApi.setAncestorTagIds(TagSearchApi.MONGOID_SERIES);
        tagSearchApi.setT(t);
        chooseTagOrSeriesAdapter = new TagAdapter(this, "", true);
        seriesListView.setAdapter(chooseTagOrSeriesAdapter);
        tagListLoader = new HHApiListLoader<Tag>(chooseTagOrSeriesAdapter, seriesListView,
                tagSearchApi);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(tagListLoader);
        tagListLoader.init();
        tagListLoader.load();
    }

    private void initChooseSeriesApi() {
        relatedObjectType = Topic.RELATED_OBJECT_TYPE_SERIES;
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(seriesListLoader);
        // An empty query loads the initial series listing.
        seriesSearchApi = new SeriesSearchApi("");
        seriesAdapter = new SeriesAdapter(this, "", true);
        seriesListView.setAdapter(seriesAdapter);
        seriesListLoader = new HHApiListLoader<Series>(seriesAdapter, seriesListView,
                seriesSearchApi);
        NetworkMgr.getInstance().addOnApiCallFinishedListener(seriesListLoader);
        seriesListLoader.init();
        seriesListLoader.load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_PICTURE_RESUMABLE) {
                if (uploadImageViewGroup.getVisibility() == View.GONE) {
                    uploadImageViewGroup.setVisibility(View.VISIBLE);
                }

                // The picked image's content URI; it is used both for the upload and to decode the
                // thumbnail.
                Uri uri = data.getData();

                ImageView imageView = (ImageView) inflater.inflate(R.layout.image, null);
                // A pick refused while another upload runs gets no thumbnail.
                if (!doUpload(uri, imageView)) {
                    return;
                }
                // The thumbnail is decoded from the file path resolved from the URI, after the
                // upload has already started.
                imageView.setImageBitmap(FileUtils.decodeFile(new File(FileUtils.getPath(uri, this))));
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        builDeleteDialog(v);
                    }
                });
                // Inserted at index 0 so the newest image shows first, as a 72dp square converted
                // to pixels for this screen.
                uploadImageViewGroup.addView(imageView, 0, new ViewGroup.LayoutParams(
                        DensityUtil.dip2px(getApplicationContext(), 72),
                        DensityUtil.dip2px(getApplicationContext(), 72)));
            }
        }
    }

    /**
     * Uploads the picked image. Once done, its URL becomes the thumbnail's tag, and goes into
     * imageUris unless the thumbnail was deleted meanwhile. Returns false when refused.
     */
    private boolean doUpload(Uri uri, final ImageView imageView) {

        if (uploading) {
            Toast.makeText(getApplicationContext(), "正在上传中", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            uploading = true;

        // 上传到七牛
        String key = tv.renvalio.android.ocher.qiniu.Config.getUploadFileName();
        // The extra carries a CRC flag and a custom "x:from" parameter sent along with the upload.
        PutExtra extra = new PutExtra();
        extra.checkCrc = 1;
        extra.params.put("x:from", "android");
        // The callbacks below run later, after doUpload has already returned true.
        IO.putFile(this, UP_TOKEN, key, uri, extra, new JSONObjectRet() {

            @Override
            public void onSuccess(JSONObject resp) {
                Toast.makeText(NewTopicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                uploading = false;
                String resUri = null;
                try {
                    // A response with no "key" ends the callback here, so the thumbnail keeps a
                    // null tag and its URL is never recorded.
                    resUri = "http://" + domain + "/@/" + resp.getString("key");
                } catch (Exception e) {
                    return;
                }
                // 添加URL
                imageView.setTag(resUri);
                // A thumbnail with no parent was deleted before the upload finished, so its URL is
                // left out of the topic.
                if (imageView.getParent() != null) {
                    imageUris.add(resUri);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                // The thumbnail stays on screen with a null tag, so deleting it later removes
                // nothing from imageUris.
                uploading = false;
                Log.v(TAG, "Upload failed message ＝" + ex.getMessage());
                Toast.makeText(NewTopicActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
            }
        });
        }
        // Returned only for accepted picks; refused picks return false above.
        return true;
    }

    private void showLoadingNotification() {
        // Shows the overlay, clears any leftover fade, and spins the indicator.
        findViewById(R.id.PopupLoadingNotification).setVisibility(View.VISIBLE);
        findViewById(R.id.PopupLoadingNotification).setAnimation(null);
        findViewById(R.id.LoadingIndicator).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.rotate));
    }

    private void hideLoadingNotification() {
        Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animOut.setFillBefore(true);
        // Fill-after keeps the faded look until onAnimationEnd hides the overlay and stops the
        // spinner.
        animOut.setFillAfter(true);
        findViewById(R.id.PopupLoadingNotification).startAnimation(animOut);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.LoadingIndicator).setAnimation(null);
                findViewById(R.id.PopupLoadingNotification).setVisibility(View.GONE);
            }
        });

        // Keeps confirm disabled after hiding; the failure branch of onApiCallFinished enables it
        // again afterwards.
        findViewById(R.id.newtopic_confirm_layout).setEnabled(false);
    }

    @Override
    public void onApiCallFinished(ApiCallResponse<?> response) {
        // Identity checks separate this screen's calls from every other call NetworkMgr reports.
        if (response.getApi() == newTopicApi) {
            hideLoadingNotification();
            // Success needs both a succeeded flag and non-null data; anything else counts as a
            // failed post.
            if (response.isSucceeded() && response.getData() != null) {
                // The reward toast appears only if the wording config arrived and has create-topic
                // text.
                if (achievementWording != null &&
                        !TextUtils.isEmpty(achievementWording.getCreateTopic())) {
                    Toast.makeText(getApplicationContext(), achievementWording.getCreateTopic(),
                            Toast.LENGTH_LONG).show();
                }
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            } else {
                Toast.makeText(getApplicationContext(), "非常抱歉，发布失败，请再尝试一次",
                        Toast.LENGTH_LONG).show();
                findViewById(R.id.newtopic_confirm_layout).setEnabled(true);
            }
        } else if (response.getApi() == scoreAchievementWordingApi) {
            // Until this arrives, or if it fails, achievementWording stays null and a successful
            // post shows no reward toast.
            if (response.isSucceeded() && response.getData() != null) {
                achievementWording = (ScoreAchievementWording) response.getData();
            }
        }
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before closing, whichever path calls finish.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        super.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops results reaching a destroyed activity; the loader fields are still
        // null if the chooser was never opened.
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(tagListLoader);
        NetworkMgr.getInstance().removeOnApiCallFinishedListener(seriesListLoader);
    }
}
