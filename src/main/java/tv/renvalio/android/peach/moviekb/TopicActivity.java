/*
 * Shows one topic with its comment list, voter avatars and a reply bar, and lets the user vote,
 * reply with text, a video URL and uploaded images, and play attached videos. onCreate builds the
 * views, then initApi starts the topic, comment-list, wording and vote-list requests through the
 * NetworkMgr singleton. Every answer comes back through onApiCallFinished, which tells requests
 * apart by comparing response.getApi() with the stored API objects by reference. The header view
 * stays invisible until both the topic and the vote list have arrived, tracked by two flags. Vote
 * changes are shown locally before the server answers, and picked images upload one at a time.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

import tv.renvalio.android.api.CancelVoteTopicApi;
import tv.renvalio.android.api.ConfigShowApi;
import tv.renvalio.android.api.TopicCommentListApi;
import tv.renvalio.android.api.TopicReplyApi;
import tv.renvalio.android.api.TopicShowApi;
import tv.renvalio.android.api.TopicVoteListApi;
import tv.renvalio.android.api.VideoPlaySelectionApi;
import tv.renvalio.android.api.VideoWatchApi;
import tv.renvalio.android.api.VoteTopicApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.app.VideoPlayerActivity;
import tv.renvalio.android.app.WebVideoActivity;
import tv.renvalio.android.app.YoukuVideoPlayerActivity;
import tv.renvalio.android.data.AppInstallConfigItem;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.Comment;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.ScoreAchievementWording;
import tv.renvalio.android.data.Topic;
import tv.renvalio.android.data.TopicLink;
import tv.renvalio.android.data.TopicVideo;
import tv.renvalio.android.data.TopicVote;
import tv.renvalio.android.data.User;
import tv.renvalio.android.data.VideoPlaySelectionItem;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.misc.DensityUtil;
import tv.renvalio.android.misc.FileUtils;
import tv.renvalio.android.misc.ImageUtil;
import tv.renvalio.android.misc.StringUtils;
import tv.renvalio.android.misc.TopicUtils;
import tv.renvalio.android.misc.UnixTimestampUtils;
import tv.renvalio.android.ocher.qiniu.IO;
import tv.renvalio.android.ocher.qiniu.JSONObjectRet;
import tv.renvalio.android.ocher.qiniu.PutExtra;
import tv.renvalio.android.ocher.widget.TopicCommentListAdapter;
import tv.renvalio.android.ocher.widget.VideoSelectionAdapter;
import tv.renvalio.android.widget.HHApiListLoader;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.misc.ApplicationUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * Registered as a NetworkMgr listener in initApi and removed in onDestroy, so every finished API
 * call reaches onApiCallFinished while the activity lives. Calls that match none of its stored API
 * objects fall through every branch and are ignored.
 */
public class TopicActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
	private static final String TAG = "TopicActivity";

	/**
	 * Same literal that onCreate reads with getStringExtra, so callers can pass the topic id under
	 * this key.
	 */
	public static final String TOPIC_ID = "topicID";
	public static final String TOPIC_RELATIVEOBJECT_NAME = "relative_name";

	/**
	 * Used for the voter avatar slots in updateVotedUser; an empty URI shows default_image.
	 */
	public final static DisplayImageOptions options = ImageUtil.ROOT_OPTIONS //
			.showImageForEmptyUri(R.drawable.default_image) //
			.displayer(new FadeInBitmapDisplayer(500)) //
			.displayer(new RoundedBitmapDisplayer(12)) //
			.build();

	/**
	 * Built from ROOT_OPTIONS_TOPIC rather than ROOT_OPTIONS, and used for the video thumbnails in
	 * initTopic.
	 */
	public final static DisplayImageOptions optionsDefaultImage = ImageUtil.ROOT_OPTIONS_TOPIC //
			.showImageForEmptyUri(R.drawable.default_image) //
			.displayer(new FadeInBitmapDisplayer(500)) //
			.displayer(new RoundedBitmapDisplayer(15)) //
			.build();

	/**
	 * Used for the topic owner's avatar through ImageUtil.loadRoundBitmap; an empty URI shows
	 * user_default_image.
	 */
	public final static DisplayImageOptions optionsUserImage = ImageUtil.ROOT_OPTIONS //
			.showImageForEmptyUri(R.drawable.user_default_image) //
			.displayer(new FadeInBitmapDisplayer(500)) //
			.displayer(new RoundedBitmapDisplayer(5)) //
			.build();


	/**
	 * First argument of every trackEvent call here and the start of the page-view name in
	 * initTopic.
	 */
	private static final String GA_PREFIX = "topic";
	/**
	 * Null until scoreAchievementWordingApi succeeds; while null, the handler shows its default
	 * reply toast instead of the configured wording.
	 */
	private ScoreAchievementWording achievementWording;

	/**
	 * Holds maxVotedUserDisplayCount avatar slots, created once in initTopicVotes and refilled by
	 * updateVotedUser.
	 */
	private LinearLayout votedUserAvatarContainer;
	/**
	 * Exactly one of these is visible at a time; the click handlers and initTopicVotes always swap
	 * them as a pair.
	 */
	private View digTopicButton, cancelDigTopicButton;

	/**
	 * Asks the server for play choices for one video, then lets onApiCallFinished filter them and
	 * either play one or show a chooser. The field is replaced on each call, so only the latest
	 * request matches the reference check there.
	 */
	public void playTopicVideo(TopicVideo topicVideo) {
		playSelectionAPI = new VideoPlaySelectionApi(new String[] {topicVideo.getVideoId()});
		// The returned list is added to below, so it must be a modifiable list.
		List<String> playableUrlPrefixes = OcherUtils.checkInstalledAppsByUmengConfiguration(getApplicationContext());
		// Adds the built-in players' prefixes after the installed-app prefixes, so the server can
		// offer sources that these players handle.
		playableUrlPrefixes.add(VideoPlayerActivity.getPlayableUrlPrefixes());
		playableUrlPrefixes.add(YoukuVideoPlayerActivity.getPlayableUrlPrefixes());
		playSelectionAPI.setPlayableUrlPrefixes(playableUrlPrefixes.toArray(new String[playableUrlPrefixes.size()]));
		NetworkMgr.getInstance().startSync(playSelectionAPI);	   
	}

	@SuppressLint("InlinedApi")
	private void playVideoUrl(String videoId, String url) {
		// Play web-based video
		if (url.startsWith("intent://" + WebVideoActivity.class.getName())) {
			Map<String, List<String>> params = NetworkUtils.getQueryParams(url);

			// Only the first "url" query value is used. With no value, or with an empty videoId, a
			// load-failure toast is shown instead.
			List<String> video_page_urls = params.get("url");
			if (video_page_urls != null && video_page_urls.size() > 0 && !TextUtils.isEmpty(videoId)) {
				Intent intent = new Intent(TopicActivity.this, WebVideoActivity.class);
				intent.putExtra("videoId", videoId);
				intent.putExtra("videoPageUrl", video_page_urls.get(0));
				startActivity(intent);
			} else {
				Toast.makeText(TopicActivity.this, "片源载入失败...", Toast.LENGTH_LONG).show();
			}
		} else if (url.startsWith("intent://" + YoukuVideoPlayerActivity.class.getName())) {
			Intent intent = new Intent(TopicActivity.this, YoukuVideoPlayerActivity.class);
			// Copies single-valued query parameters as string extras. A parameter that repeats is
			// dropped: for "?a=1&b=2&b=3" only extra a is set.
			Iterator<Map.Entry<String, List<String>>> it = NetworkUtils.getQueryParams(url).entrySet().iterator();
			Map.Entry<String, List<String>> pairs;
			while (it.hasNext()) {
				pairs = it.next();

				if (pairs.getValue().size() == 1) {
					intent.putExtra(pairs.getKey(), pairs.getValue().get(0));
				}
			}
			startActivity(intent);
		} else if (url.startsWith("http://") || url.startsWith("https://")) {
			// Typed as text/html and marked browsable, so the system offers a browser for the
			// page.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setDataAndType(Uri.parse(url), "text/html");
			browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			startActivity(browserIntent);
		} else if (url.startsWith("intent://")) {
			int lastPosition = url.indexOf('/', 9);
			if (lastPosition == -1) {
				lastPosition = url.length();
			}
			String appName = url.substring(9, lastPosition);

			Map<String, List<String>> params = NetworkUtils.getQueryParams(url);

			// The name is first tried as an intent action, then as a package name; when it is
			// neither, the install configuration is checked.
			if (ApplicationUtils.isIntentAvailable(getApplicationContext(), appName)) {
				Intent intent = new Intent(appName);
				Iterator<Map.Entry<String, List<String>>> it = params.entrySet().iterator();
				Map.Entry<String, List<String>> pairs;
				while (it.hasNext()) {
					pairs = it.next();
					if (pairs.getValue().size() == 1) {
						intent.putExtra(pairs.getKey(), pairs.getValue().get(0));
					}
				}

				startActivity(intent);
			} else if (ApplicationUtils.isPackageAvailable(getApplicationContext(), appName)) {

				// Opens the package with ACTION_VIEW, using the first "uri" query value as data
				// when one exists; if nothing in the package handles it, the exception is only
				// printed.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(appName);
				List<String> uris = params.get("uri");
				if (uris != null && uris.size() > 0) {
					intent.setData(Uri.parse(uris.get(0)));
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// The first config item whose urlPrefix starts the URL gets a dialog, and break
				// keeps it to one. Confirming opens that item's install URL. With no config, or no
				// matching prefix, nothing opens.
				AppInstallConfigItem[] installConfig = OcherUtils.getAppInstallConfig(TopicActivity.this);
				if (installConfig != null) {
					for (final AppInstallConfigItem configItem : installConfig) {
						if (url.startsWith(configItem.getUrlPrefix())) {
							AlertDialog.Builder alert = new AlertDialog.Builder(
									new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
							alert.setTitle(configItem.getName());
							alert.setMessage(configItem.getMessage());
							alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(configItem.getInstallUrl()));
									startActivity(intent);
								}
							});
							alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
							alert.show();
							break;
						}
					}
				}
			}
		}
		// Runs after every branch, including the failure toast and an unanswered install prompt.
		NetworkMgr.getInstance().startSync(new VideoWatchApi(videoId));
	}

	/**
	 * Its icon shows whether videoUrl is set: it switches to the selected image after a valid URL
	 * and back after a reply succeeds.
	 */
	private ImageView addVideoBtn;
	private ImageView addImageBtn;
	/**
	 * Both this thumbnail slot and addImageBtn start the same gallery pick, handled in
	 * onActivityResult.
	 */
	private ImageView addImageViewBtn;

	private EditText replyInputText;

	private TextView topicReplyButton;
	private String videoUrl;
	/**
	 * URLs of finished uploads whose thumbnails are still shown; sent with the next reply and
	 * emptied after it succeeds.
	 */
	private Vector<String> imageUris;
	private InputMethodManager imm;
	private TopicShowApi topicShowApi;
	private String topicId;
	/**
	 * Comment being answered; null means the reply goes to the topic itself. Set by tapping a
	 * comment or the header.
	 */
	private String relatedCommentId = null;
	/**
	 * Replaced by updateCommentList after each successful reply, and the old one is unregistered
	 * from NetworkMgr first.
	 */
	private HHApiListLoader<Comment> topicCommentListLoader;
	private ListView topicCommentListView;
	private TopicCommentListAdapter topicCommentListAdapter;
	private Topic topic;

	private LinearLayout topTopiclinearLayout;

	private LinearLayout btnBack;

	/**
	 * Request code passed to startActivityForResult for gallery picks and checked in
	 * onActivityResult.
	 */
	public static final int PICK_PICTURE_RESUMABLE = 0;

	private LinearLayout uploadImageViewGroup;
	private View uploadImageContainer;

	/**
	 * Message code that onApiCallFinished sends to the handler after a reply succeeds.
	 */
	private final static int UPDATE_LIST = 0;

	TopicCommentListApi topicCommentListApi;
	TopicReplyApi topicReplyApi;

	/**
	 * Counts successful page loads, starting at 0, and is used only to build the tracking event
	 * name.
	 */
	private int pageCount = 0;

	private LayoutInflater inflater;
	private TopicVoteListApi topicVoteListApi;
	private VoteTopicApi voteTopicApi;
	private TextView votedCountTextView;
	private CancelVoteTopicApi cancelVoteTopicApi;
	/**
	 * This flag and isVotedUserInited must both be true before displayTopicContainer reveals the
	 * header.
	 */
	private boolean isTopicInited = false;
	private boolean isVotedUserInited = false;
	/**
	 * Maps a user id to that user's vote. It is filled from the vote list and from voteTopicApi
	 * answers, and it is the only source of the vote id that a cancel request needs.
	 */
	private Map<String, TopicVote> topicVoteMap = new HashMap<String, TopicVote>();
	/**
	 * Avatars are shown in list order; a new local vote is inserted at index 0, so the current
	 * user appears first.
	 */
	private List<User> votedUsers = new ArrayList<User>();
	/**
	 * Computed in initData from the screen width; it sets both the number of avatar slots and the
	 * vote-list request limit.
	 */
	private int maxVotedUserDisplayCount;
	private int screenWidth;

	VideoPlaySelectionApi playSelectionAPI;

	/**
	 * True while an upload runs. doUpload sets it, and both upload callbacks clear it, so only one
	 * upload can run at a time.
	 */
	boolean uploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first: every later step looks up views from this layout.
		setContentView(R.layout.topic_detail);

		// The loading popup stays up until initTopic hides it once the topic has arrived.
		showLoadingNotification();

		topicId = getIntent().getStringExtra("topicID");

		// Order matters: initView needs the screen data from initData, and initApi needs the
		// adapter and list view from initView and the slot count from initData.
		initData();
		initView();
		initApi();
	}

	private void initData() {
		imageUris = new Vector<String>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A reported width of 0 falls back to 600 pixels, so the slot count below stays positive.
		screenWidth = dm.widthPixels == 0 ? 600 : dm.widthPixels;

		// Fits 36-dip avatars across the width minus 30 pixels, then keeps one fewer. If 36 dip is
		// 108 pixels on a 1080-pixel screen: 1050 / 108 = 9.72, truncated to 9, minus 1 gives 8
		// slots.
		maxVotedUserDisplayCount = (int) ((float) (screenWidth - 30) / DensityUtil.dip2px(getApplicationContext(), 36)) - 1;
	}

	private void initView() {
		inflater = getLayoutInflater();
		// Inflated without a parent because it is added to the comment ListView as its header
		// below.
		topTopiclinearLayout = (LinearLayout) inflater.inflate(R.layout.topic, null);

		replyInputText = (EditText) findViewById(R.id.Topic_Reply_Input_Text);
		replyInputText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The login state is appended to the event name with no separator, for example
				// "reply.input.clicklogin".
				trackEvent(GA_PREFIX, "reply.input.click" + (AccountManager.getInstance().isLogin() ? "login" : "unlogin"));
			}
		});

		btnBack = (LinearLayout) findViewById(R.id.BtnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides the soft keyboard before finishing, so it is not left open over the
				// previous screen.
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});

		votedUserAvatarContainer = (LinearLayout) topTopiclinearLayout.findViewById(R.id.VotedUserAvatarContainer);
		digTopicButton = topTopiclinearLayout.findViewById(R.id.DigTopicButton);
		cancelDigTopicButton = topTopiclinearLayout.findViewById(R.id.CancelDigTopicButton);
		votedCountTextView = (TextView) topTopiclinearLayout.findViewById(R.id.VotedCountTextView);
		// Without a logged-in user, this asks the user to log in and changes nothing. Otherwise it
		// swaps the buttons, sends the vote, and adds the user and one vote locally before the
		// answer arrives. The answer only stores the new vote in topicVoteMap; a failed vote
		// leaves the local change in place.
		digTopicButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().getUser() == null) {
					builLoginDialog("点赞", "vote");
					trackEvent(GA_PREFIX, "dig.send.unlogin");
					return;
				}

				digTopicButton.setVisibility(View.GONE);
				cancelDigTopicButton.setVisibility(View.VISIBLE);
				NetworkMgr.getInstance().startSync(voteTopicApi);

				TopicUtils.setCurrentUserVoted(topic, true);
				votedUsers.add(0, AccountManager.getInstance().getUser());
				updateVotedUser();
				topic.setVoteCount(topic.getVoteCount() + 1);
				updateVotedCount();
				trackEvent(GA_PREFIX, "dig.send.login");
			}
		});


		// The buttons and the topic's voted flag are reset before the login check, so they change
		// even when no user is logged in.
		cancelDigTopicButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				digTopicButton.setVisibility(View.VISIBLE);
				cancelDigTopicButton.setVisibility(View.GONE);
				TopicUtils.setCurrentUserVoted(topic, false);

				if (!AccountManager.getInstance().isLogin() || AccountManager.getInstance().getUser() == null) {
					return;
				}

				String currentUserId = AccountManager.getInstance().getUserId();
				// A cancel request goes out only when the current user's vote id is known from the
				// vote list or from an earlier vote answer.
				if (topicVoteMap.containsKey(currentUserId)) {
					cancelVoteTopicApi.setVoteId(topicVoteMap.get(currentUserId).get_id());
					NetworkMgr.getInstance().startSync(cancelVoteTopicApi);
				}

				// Removes the first entry for the current user and lowers the count, never below
				// 0. If the user is not in votedUsers, the count is left as it is.
				for (int i = 0; i < votedUsers.size(); ++i) {
					if (votedUsers.get(i).getId().equals(AccountManager.getInstance().getUserId())) {
						votedUsers.remove(i);
						updateVotedUser();
						topic.setVoteCount(Math.max(0, topic.getVoteCount() - 1));
						updateVotedCount();
						break;
					}
				}
			}
		});
		topicCommentListView = (ListView) findViewById(R.id.topic_detail_list);
		// The header is added before setAdapter, as older ListView versions require.
		topicCommentListView.addHeaderView(topTopiclinearLayout);
		// Hidden until displayTopicContainer sees that both the topic and the vote list are in.
		topTopiclinearLayout.setVisibility(View.INVISIBLE);
		topicCommentListAdapter = new TopicCommentListAdapter(this, GA_PREFIX);
		// Comment rows carry their Comment under R.id.Comment, and the header carries the Topic
		// under R.id.Topic (set in initTopic). Tapping either one sets the reply hint and
		// relatedCommentId, then focuses the input and shows the keyboard.
		topicCommentListAdapter.setOnItemClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The position tag is cast to Integer, so every clickable view must carry one
				// under R.id.Position.
				trackEvent(GA_PREFIX, "reply." + (Integer) view.getTag(R.id.Position) + ".click");

				Comment comment = (Comment) view.getTag(R.id.Comment);
				if (comment != null) {
					replyInputText.setHint("回复" + comment.getOwner().getNick() + ":");
					relatedCommentId = comment.get_id();
					replyInputText.setFocusable(true);
					replyInputText.setFocusableInTouchMode(true);
					replyInputText.requestFocus();

					InputMethodManager inputManager = (InputMethodManager) replyInputText.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(replyInputText, 0);
				} else {
					Topic topic = (Topic) view.getTag(R.id.Topic);
					if (topic != null) {
						replyInputText.setHint("回复楼主:");
						relatedCommentId = null;
						replyInputText.setFocusable(true);
						replyInputText.setFocusableInTouchMode(true);
						replyInputText.requestFocus();

						InputMethodManager inputManager = (InputMethodManager) replyInputText.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(replyInputText, 0);
					}
				}
			}
		});
		topicCommentListView.setAdapter(topicCommentListAdapter);
		topicCommentListView.setDivider(null);

		addVideoBtn = (ImageView) findViewById(R.id.BtnAddVideo);
		addVideoBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Built fresh on every tap and pre-filled with the current videoUrl, so the user
				// can edit it.
				final EditText videoUrlEditText = new EditText(TopicActivity.this);
				videoUrlEditText.setSingleLine(true);
				videoUrlEditText.setHint("请输入视频 URL 地址");

				if (videoUrl != null) {
					videoUrlEditText.setText(videoUrl);
				}

				new AlertDialog.Builder(TopicActivity.this).setTitle("添加视频").setView(videoUrlEditText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								videoUrl = videoUrlEditText.getText().toString();
								if (!videoUrl.startsWith("http://") && !videoUrl.startsWith("https://")) {
									videoUrl = null;
									Toast.makeText(TopicActivity.this, "视频地址不合法 :(", Toast.LENGTH_LONG).show();
								}
								if (videoUrl == null || "".equals(videoUrl)) {
									addVideoBtn.setImageResource(R.drawable.topic_footer_video_btn);
								} else {
									addVideoBtn.setImageResource(R.drawable.topic_footer_video_btn_selected);
								}
							}
						}).setNegativeButton("取消", null).show();
			}
		});

		addImageBtn = (ImageView) findViewById(R.id.BtnAddImage);
		addImageBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PICTURE_RESUMABLE);
				trackEvent(GA_PREFIX, "reply.upload.image.click");
			}
		});
		addImageViewBtn = (ImageView) findViewById(R.id.AddedImageView0);
		addImageViewBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, PICK_PICTURE_RESUMABLE);
			}
		});

		topicReplyButton = (TextView) findViewById(R.id.Topic_ReplyConfirm_Btn);

		// Requires a logged-in user and at least one of text, an uploaded image or a video URL.
		// Each send builds a new TopicReplyApi, and the button stays disabled until
		// onApiCallFinished handles that API's answer.
		topicReplyButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AccountManager accountManager = AccountManager.getInstance();
				if (accountManager.isLogin()) {
					String replyString = replyInputText.getText().toString();
					if (TextUtils.isEmpty(replyString) && imageUris.size() == 0 && videoUrl == null) {
						trackEvent(GA_PREFIX, "reply.send.login.nocontent");
						Toast.makeText(getApplicationContext(), "您还没有输入任何内容", Toast.LENGTH_SHORT).show();
						return;
					}

					// The video URL goes as a one-item list, or as an empty list when none is set.
					Vector<String> videoUris = new Vector<String>();
					if (videoUrl != null) {
						videoUris.add(videoUrl);
					}

					showLoadingNotification("正在发表回复");
					topicReplyApi = new TopicReplyApi(topicId);
					topicReplyApi.setContent(replyString);
					topicReplyApi.setRelatedCommentId(relatedCommentId);
					topicReplyApi.setImageUrls(imageUris);
					topicReplyApi.setVideoUrls(videoUris);
					NetworkMgr.getInstance().startSync(topicReplyApi);
					topicReplyButton.setClickable(false);
					// Update viewed comment count locally
					CachedData viewedCountData = CachedData.readFromDatabase("TopicActivity.ViewedCommentCount:" + topicId);
					int viewedCount = 0;
					if (viewedCountData != null && viewedCountData.getData() != null) {
						// The stored value is parsed through its string form; a non-numeric value
						// would throw NumberFormatException here.
						viewedCount = Integer.valueOf(String.valueOf(viewedCountData.getData()));
					}
					CachedData newViewedCountData = new CachedData();
					newViewedCountData.setData(viewedCount + 1);
					newViewedCountData.setUpdatedAt(System.currentTimeMillis());
					// Same key that initTopic writes with the topic's full comment count.
					newViewedCountData.save(DataMgr.getInstance(), "TopicActivity.ViewedCommentCount:" + topicId);

					trackEvent(GA_PREFIX, "reply.send.login");
				} else {
					builLoginDialog("发帖和回帖", "reply");
					trackEvent(GA_PREFIX, "reply.send.unlogin");
				}
			}
		});

		uploadImageViewGroup = (LinearLayout) findViewById(R.id.UploadImageViewGroup);
		uploadImageContainer = findViewById(R.id.UploadImageContainer);
		// Hidden until the first picked image is added in onActivityResult.
		uploadImageContainer.setVisibility(View.GONE);
	}

	/**
	 * Fills the existing avatar slots in order: slot i shows votedUsers[i], or an empty
	 * placeholder when the list is shorter. Before initTopicVotes creates the slots, the loop does
	 * nothing and only the container's visibility changes. Voters past the last slot are not
	 * shown.
	 */
	private void updateVotedUser() {
		for (int i = 0; i < votedUserAvatarContainer.getChildCount(); ++i) {
			View view = votedUserAvatarContainer.getChildAt(i);
			if (i < votedUsers.size()) {
				final User user = votedUsers.get(i);
				(view.findViewById(R.id.ImageView)).setVisibility(View.GONE);

				String userAvatarUrl = user.getAvatar().getUrl();
				if (TextUtils.isEmpty(userAvatarUrl)) {
					userAvatarUrl = "drawable://" + R.drawable.user_default_image;
				}

				ImageLoader.getInstance().displayImage(userAvatarUrl, (ImageView) view.findViewById(R.id.ImageView), options,
						new ImageLoadingListener() {
							public void onLoadingStarted(String arg0, View arg1) {

							}

							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

							}

							// Only a completed load swaps the placeholder for the image; after a
							// failed or cancelled load the placeholder stays.
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								(view.findViewById(R.id.ImageView)).setVisibility(View.VISIBLE);
								(view.findViewById(R.id.EmptyView)).setVisibility(View.GONE);
							}

							public void onLoadingCancelled(String arg0, View arg1) {

							}
						});
				(view.findViewById(R.id.ImageView)).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), UserActivity.class);
						intent.putExtra("userId", user.getId());
						startActivity(intent);

					};
				});
			} else {
				(view.findViewById(R.id.ImageView)).setVisibility(View.GONE);
				(view.findViewById(R.id.EmptyView)).setVisibility(View.VISIBLE);

				(view.findViewById(R.id.ImageView)).setOnClickListener(null);
			}
		}

		// The whole row is hidden when nobody has voted.
		if (votedUsers.size() > 0) {
			votedUserAvatarContainer.setVisibility(View.VISIBLE);
		} else {
			votedUserAvatarContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * message is inserted into the prompt sentence, and gaPageView becomes the suffix of both
	 * tracking events, for example "login.confirm.click.from.vote".
	 */
	protected void builLoginDialog(String message, final String gaPageView) {
		new AlertDialog.Builder(this).setMessage("您还没有登录，登录后即可" + message + "啦！快去登录吧！").setNegativeButton("登录", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(TopicActivity.this, LoginActivity.class);
				startActivity(intent);

				trackEvent(GA_PREFIX, "login.confirm.click.from." + gaPageView);
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				trackEvent(GA_PREFIX, "login.cancel.click.from." + gaPageView);
			}
		}).show();
	}

	private void initApi() {
		// The topic request; its answer triggers initTopic and then the first comment page.
		topicShowApi = new TopicShowApi();
		topicShowApi.setTopicId(topicId);

		NetworkMgr.getInstance().startSync(topicShowApi);
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);

		topicCommentListApi = new TopicCommentListApi(topicId);
		// The loader gets its own NetworkMgr registration, but its init() is only called after the
		// topic arrives.
		topicCommentListLoader = new HHApiListLoader<Comment>(topicCommentListAdapter, topicCommentListView, topicCommentListApi);
		NetworkMgr.getInstance().addOnApiCallFinishedListener(topicCommentListLoader);

		topicCommentListLoader.setOnLoadListener(new HHApiListLoader.OnLoadListener() {
			public void onLoadingSucceeded() {
				trackEvent(GA_PREFIX, "load.more.data." + pageCount);
				pageCount++;
			}

			public void onStartLoading() {

			}

			public void onLoadingFinished() {

			}

			public void onLoadingFailed() {

			}
		});

		// Fetches the server's wording for the reply toast under the config key
		// "score_archive_wording".
		scoreAchievementWordingApi = new ConfigShowApi<ScoreAchievementWording>(ScoreAchievementWording.class, "score_archive_wording");
		NetworkMgr.getInstance().startSync(scoreAchievementWordingApi);

		// The vote and cancel API objects are built once and reused, so the reference checks in
		// onApiCallFinished keep matching; the cancel object gets its vote id just before each
		// send.
		voteTopicApi = new VoteTopicApi(topicId);

		cancelVoteTopicApi = new CancelVoteTopicApi(topicId);

		topicVoteListApi = new TopicVoteListApi(topicId);
		// Asks for one more vote than there are avatar slots.
		topicVoteListApi.setLimit(maxVotedUserDisplayCount + 1);
		NetworkMgr.getInstance().startSync(topicVoteListApi);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After removal, NetworkMgr no longer calls into this destroyed activity or its comment
		// loader.
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(topicCommentListLoader);
	}

	/**
	 * Matches response.getApi() against each stored API object by reference; answers from any
	 * other API fall through unhandled.
	 */
	public void onApiCallFinished(ApiCallResponse<?> response) {
		if (response.getApi() == topicShowApi) {
			if (response.isSucceeded() && response.getData() != null) {
				// topic stays null until this point, so code that reads it has to run after the
				// topic request succeeds.
				topic = (Topic) response.getData();

				initTopic();
				// The first comment page loads only after the header has been filled.
				topicCommentListLoader.init();
			}
		} else if (response.getApi() == topicReplyApi) {
			if (response.isSucceeded() && response.getData() != null) {
				// On success the handler shows the toast and reloads the comments. Then the draft
				// is cleared: thumbnails, image URLs and the video, and the header meta shows one
				// more comment. Both outcomes hide the popup and enable the send button again.
				handler.sendEmptyMessage(UPDATE_LIST);

				resetImageViews();
				imageUris.removeAllElements();

				videoUrl = null;
				addVideoBtn.setImageResource(R.drawable.topic_footer_video_btn);

				topic.setCommentCount(topic.getCommentCount() + 1);
				((TextView) topTopiclinearLayout.findViewById(R.id.MetaTextView)).setText(getTopicMetaString());
			} else {
				Toast.makeText(this, "回复失败，再试一次吧~", Toast.LENGTH_SHORT).show();
			}

			hideLoadingNotification();
			topicReplyButton.setClickable(true);
		} else if (response.getApi() == playSelectionAPI) {
			if (response.isSucceeded()) {
				// Keeps the choices that can play on this device. Non-intent URLs are always kept.
				// Intent URLs are kept if they name an available action or an installed package,
				// one of the three built-in players, or match an install-config prefix, so the
				// install prompt can still appear.
				VideoPlaySelectionItem[] items = (VideoPlaySelectionItem[]) response.getData();

				AppInstallConfigItem[] installConfig = OcherUtils.getAppInstallConfig(TopicActivity.this);

				// Filter out intent urls whose target is not available on the device
				final List<VideoPlaySelectionItem> validItems = new ArrayList<VideoPlaySelectionItem>();
				for (VideoPlaySelectionItem item : items) {
					if (item.getUrl().startsWith("intent://")) {
						String url = item.getUrl();
						int lastPosition = url.indexOf('/', 9);
						if (lastPosition == -1) {
							lastPosition = url.length();
						}
						String appName = url.substring(9, lastPosition);
						if (ApplicationUtils.isIntentAvailable(getApplicationContext(), appName)) {
							validItems.add(item);
						} else if (ApplicationUtils.isPackageAvailable(getApplicationContext(), appName)) {
							validItems.add(item);
						} else if (appName.equals(WebVideoActivity.class.getName())) {
							validItems.add(item);
						} else if (appName.equals(VideoPlayerActivity.class.getName())) {
							validItems.add(item);
						} else if (appName.equals(YoukuVideoPlayerActivity.class.getName())) {
							validItems.add(item);
						} else if (installConfig != null) {
							for (AppInstallConfigItem configItem : installConfig) {
								if (url.startsWith(configItem.getUrlPrefix())) {
									validItems.add(item);
									break;
								}
							}
						}
					} else {
						validItems.add(item);
					}
				}
				// Exactly one choice plays at once. Any other count opens a chooser dialog, which
				// is empty when no choice is left.
				if (validItems.size() == 1) {
					playVideoUrl(validItems.get(0).getVideoId(), validItems.get(0).getUrl());
				} else {
					final VideoSelectionAdapter videoSelectionAdapter = new VideoSelectionAdapter(TopicActivity.this, validItems);
					new AlertDialog.Builder(TopicActivity.this).setAdapter(videoSelectionAdapter, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							playVideoUrl(validItems.get(which).getVideoId(), validItems.get(which).getUrl());
						}
					}).show();
				}
			} else {
				Toast.makeText(TopicActivity.this, "片源载入失败...", Toast.LENGTH_LONG).show();
			}
		} else if (response.getApi() == scoreAchievementWordingApi) {
			if (response.isSucceeded() && response.getData() != null) {
				achievementWording = (ScoreAchievementWording) response.getData();
			}
		} else if (response.getApi() == topicVoteListApi) {
			if (response.isSucceeded() && response.getData() != null) {
				// Each vote's owner is appended in server order and indexed by owner id.
				// initTopicVotes then builds the slots and sets the buttons.
				for (TopicVote topicVote : (TopicVote[]) response.getData()) {
					votedUsers.add(topicVote.getOwner());
					topicVoteMap.put(topicVote.getOwner().getId(), topicVote);
				}
				initTopicVotes();
			}

			// Set even when the request fails, so a failed vote list does not keep the header
			// hidden.
			isVotedUserInited = true;
			displayTopicContainer();
		} else if (response.getApi() == voteTopicApi) {
			if (response.isSucceeded() && response.getData() != null) {
				TopicVote topicVote = (TopicVote) response.getData();
				if (topicVote != null) {
					// Stores the new vote so a later cancel can find its id.
					topicVoteMap.put(topicVote.getOwnerId(), topicVote);
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread creating the
	 * activity, the main thread. UPDATE_LIST shows the configured wording or a default toast,
	 * hides the keyboard and reloads the comments.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_LIST) {
				String message = "回复成功";
				if (achievementWording != null && !TextUtils.isEmpty(achievementWording.getCreateTopicComment())) {
					message = achievementWording.getCreateTopicComment();
				}
				Toast.makeText(TopicActivity.this, message, Toast.LENGTH_SHORT).show();
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				updateCommentList();
			}
		}
	};

	/**
	 * Builds a new API and loader instead of reusing the old ones, so the list starts again from
	 * the first page. The old loader is unregistered and the adapter emptied first, so late
	 * answers from the old loader cannot add rows. It also clears the input text and sets the
	 * soft-input state to hidden.
	 */
	private void updateCommentList() {
		topicCommentListApi = new TopicCommentListApi(topicId);

		if (topicCommentListLoader != null) {
			NetworkMgr.getInstance().removeOnApiCallFinishedListener(topicCommentListLoader);
			topicCommentListAdapter.removeAll();
		}

		topicCommentListLoader = new HHApiListLoader<Comment>(topicCommentListAdapter, topicCommentListView, topicCommentListApi);
		topicCommentListLoader.init();
		NetworkMgr.getInstance().addOnApiCallFinishedListener(topicCommentListLoader);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		replyInputText.setText("");
	}

	/**
	 * Joins the last-comment time (when present), the view count (at least 1) and the comment
	 * count. With no time, 0 views and 3 comments: "1次浏览 · 3回复".
	 */
	private String getTopicMetaString() {
		List<String> metaStrings = new ArrayList<String>();
		if (topic.getLastCommentedTime() != null) {
			metaStrings.add(UnixTimestampUtils.changeTimestampToStr(topic.getLastCommentedTime()));
		}
		metaStrings.add(Math.max(1, topic.getViewedCount()) + "次浏览");
		metaStrings.add(topic.getCommentCount() + "回复");
		return StringUtils.implode(metaStrings, " · ");
	}

	private ConfigShowApi<ScoreAchievementWording> scoreAchievementWordingApi;

	/**
	 * Fills the header from topic; it runs once per successful topic answer. When the content is
	 * empty but the title is not, the title is shown as the content and the title view is hidden:
	 * title "Hi", content "" gives content "Hi" and no title.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initTopic() {
		TextView title = (TextView) topTopiclinearLayout.findViewById(R.id.Title);
		TextView relativeObjectNameTextView = (TextView) topTopiclinearLayout.findViewById(R.id.RelativeObjectNameTextView);
		TextView metaTextView = (TextView) topTopiclinearLayout.findViewById(R.id.MetaTextView);
		ImageView userImage = (ImageView) topTopiclinearLayout.findViewById(R.id.UserImage);
		TextView userName = (TextView) topTopiclinearLayout.findViewById(R.id.UserName);
		TextView scoreTextView = (TextView) topTopiclinearLayout.findViewById(R.id.ScoreTextView);
		TextView content = (TextView) topTopiclinearLayout.findViewById(R.id.Content);

		LinearLayout linksContainer = (LinearLayout) topTopiclinearLayout.findViewById(R.id.LinksContainer);

		WebView imageWebView = (WebView) topTopiclinearLayout.findViewById(R.id.ImageWebView);

		LinearLayout videoViewGroup = (LinearLayout) topTopiclinearLayout.findViewById(R.id.VideoViewGroup);

		String topicTitle = topic.getTitle();
		String topicContent = topic.getContent();
		if (TextUtils.isEmpty(topicContent) && !TextUtils.isEmpty(topicTitle)) {
			topicContent = topicTitle;
			topicTitle = "";
		}

		if (TextUtils.isEmpty(topicTitle)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(topic.getTitle());
		}

		// A series or tag gives a clickable label that opens that series or tag. Any other type
		// leaves the label INVISIBLE, keeping its space, and records a page view instead.
		if (topic.getRelatedObject() != null && topic.getRelatedObjectType() == Topic.RELATED_OBJECT_TYPE_SERIES) {
			relativeObjectNameTextView.setVisibility(View.VISIBLE);
			relativeObjectNameTextView.setText(topic.getRelatedObject().getName());
			relativeObjectNameTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TopicActivity.this, SeriesActivity.class);
					intent.putExtra("seriesId", topic.getRelatedObjectId());
					startActivity(intent);
					trackEvent(GA_PREFIX, topic.getRelatedObjectType() + ".click");
				}
			});
		} else if (topic.getRelatedObject() != null && topic.getRelatedObjectType() == Topic.RELATED_OBJECT_TYPE_TAG) {
			relativeObjectNameTextView.setVisibility(View.VISIBLE);
			relativeObjectNameTextView.setText(topic.getRelatedObject().getName());
			relativeObjectNameTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(TopicActivity.this, TagActivity.class);
					intent.putExtra("tagId", topic.getRelatedObjectId());
					startActivity(intent);
					trackEvent(GA_PREFIX, topic.getRelatedObjectType() + ".click");
				}
			});
		} else {
			relativeObjectNameTextView.setVisibility(View.INVISIBLE);
			trackPageView(GA_PREFIX + ".with." + "nothing" + topic.getRelatedObjectType()
					+ (AccountManager.getInstance().isLogin() ? "login" : "unlogin"));
		}

		metaTextView.setText(getTopicMetaString());

		if (TextUtils.isEmpty(topicContent)) {
			content.setVisibility(View.GONE);
		} else {
			content.setVisibility(View.VISIBLE);
			content.setText(topicContent);
			// LinkMovementMethod makes links in the content text clickable.
			content.setMovementMethod(LinkMovementMethod.getInstance());
		}

		userName.setText(topic.getOwner().getNick());
		String avatarUrl = topic.getOwner().getAvatarUrl();
		if (TextUtils.isEmpty(avatarUrl)) {
			avatarUrl = "drawable://" + R.drawable.user_default_image;
		}

		ImageUtil.loadRoundBitmap(avatarUrl, userImage, optionsUserImage);

		// Only user-owned topics get an avatar that opens the owner's profile.
		if (topic.getOwnerType() == Topic.OWNER_TYPE_USER) {
			userImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), UserActivity.class);
					intent.putExtra("userId", topic.getOwnerId());
					startActivity(intent);

				};
			});
		}
		scoreTextView.setText(topic.getOwner().getScore() + " 积分");

		if (topic.getLinks() == null || topic.getLinks().length == 0) {
			linksContainer.setVisibility(View.GONE);
		} else {
			linksContainer.setVisibility(View.VISIBLE);
			// Links with an empty URL are skipped. Titles fall back to default labels, and each
			// link opens in PageActivity with "pageJumpInside" set to "1".
			for (final TopicLink topicLink : topic.getLinks()) {
				if (!TextUtils.isEmpty(topicLink.getUrl())) {
					TextView linkView = (TextView) inflater.inflate(R.layout.topic_link, null);
					linkView.setText(TextUtils.isEmpty(topicLink.getTitle()) ? "链接" : topicLink.getTitle());
					linkView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), PageActivity.class);
							intent.putExtra("title", TextUtils.isEmpty(topicLink.getTitle()) ? "回到帖子" : topicLink.getTitle());
							intent.putExtra("pageUrl", topicLink.getUrl());
							intent.putExtra("pageJumpInside", "1");
							startActivity(intent);
						};
					});

					linksContainer.addView(linkView);
				}
			}
		}

		if (topic.getVideos() == null || topic.getVideos().length == 0) {
			videoViewGroup.setVisibility(View.GONE);
		} else {
			// Each video gets a full-width row 150 dip tall (-1 is MATCH_PARENT), and tapping it
			// starts playTopicVideo.
			for (int i = 0, count = topic.getVideos().length; i < count; i++) {
				final TopicVideo topicVideo = topic.getVideos()[i];

				RelativeLayout videoView = (RelativeLayout) inflater.inflate(R.layout.video_view, null);
				videoViewGroup.addView(videoView, -1, DensityUtil.dip2px(getApplicationContext(), 150));

				ImageUtil.loadRoundBitmap(topicVideo.getImage().getUrl(), (ImageView) videoView.findViewById(R.id.videoView),
						optionsDefaultImage);

				videoView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						playTopicVideo(topicVideo);
					}
				});
			}
		}

		// Width starts at 1 so the WebView is never given zero width. Height adds up each image
		// plus its 5-pixel bottom margin.
		int containerWidth = 1, containerHeight = 0;

		if (topic.getImages() == null || topic.getImages().length == 0) {
			imageWebView.setVisibility(View.GONE);
		} else {
			StringBuilder imgTags = new StringBuilder();

			// Images may be at most the screen width in dip minus 30.
			final int maxWidthDip = DensityUtil.px2dip(getApplicationContext(), screenWidth) - 30;
			for (int i = 0, count = topic.getImages().length; i < count; i++) {
				int imgWidth = 240;
				int imgHeight = 240;

				// Unknown dimensions give a 240x240 box. Wider images shrink to the limit and keep
				// their ratio; others keep their own size. With a limit of 330, a 660x440 image
				// becomes 330 wide and 440 / 660 * 330 = 220 high.
				if (!(topic.getImages()[i].getHeight() == 0 || topic.getImages()[i].getWidth() == 0)) {
					if (topic.getImages()[i].getWidth() > maxWidthDip) {
						imgWidth = maxWidthDip;
						imgHeight = (int) (((float) topic.getImages()[i].getHeight()) / topic.getImages()[i].getWidth() * imgWidth);
					} else {
						imgWidth = topic.getImages()[i].getWidth();
						imgHeight = topic.getImages()[i].getHeight();
					}
				}

				// Each tag keeps the full-size URL in rawSrc and a sized URL in src, both
				// HTML-encoded; tapping calls the page's enlarge function.
				imgTags.append("<img onclick=\"enlarge(this);\" style=\"margin-bottom:5px; width: " + imgWidth + "px; height: "
						+ imgHeight + "px\" rawSrc=\"" + TextUtils.htmlEncode(topic.getImages()[i].getUrl()) + "\" src=\""
						+ TextUtils.htmlEncode(topic.getImages()[i].getUrl(imgWidth, imgHeight, false)) + "\" /><br />");
				containerHeight += imgHeight + 5;
				containerWidth = Math.max(containerWidth, imgWidth);
			}

			imageWebView.stopLoading();
			// The page script's enlarge sends {action, imageUrl, rawImageUrl} as a JSON string to
			// AndroidUtils.setResult, which JavaScriptHandler receives.
			imageWebView.loadDataWithBaseURL(
					null,
					"<body style=\"margin: 0; padding: 0; background: #FAFAFA\">"
							+ "<script>function enlarge(img) { AndroidUtils.setResult(JSON.stringify({ action: 'enlarge', imageUrl: img.src, rawImageUrl: img.getAttribute('rawSrc') })); }</script>"
							+ imgTags.toString() + "</body>", "text/html", "utf-8", null);

			imageWebView.getSettings().setJavaScriptEnabled(true);
			imageWebView.addJavascriptInterface(new JavaScriptHandler(), "AndroidUtils");
			// The layout size is converted from the dip totals above, so the WebView matches the
			// image column it shows.
			imageWebView.getLayoutParams().width = DensityUtil.dip2px(getApplicationContext(), containerWidth);
			imageWebView.getLayoutParams().height = DensityUtil.dip2px(getApplicationContext(), containerHeight);
		}

		updateVotedCount();

		// The comment item listener reads this tag to recognise a tap on the header as a reply to
		// the topic.
		topTopiclinearLayout.setTag(R.id.Topic, topic);

		isTopicInited = true;
		displayTopicContainer();

		// Update viewed comment count locally
		CachedData cachedData = new CachedData();
		cachedData.setData(topic.getCommentCount());
		cachedData.setUpdatedAt(System.currentTimeMillis());
		cachedData.save(DataMgr.getInstance(), "TopicActivity.ViewedCommentCount:" + topic.get_id());

		hideLoadingNotification();
	}

	/**
	 * Shows the vote count, clamped at 0 for display.
	 */
	private void updateVotedCount() {
		votedCountTextView.setText(Math.max(0, topic.getVoteCount()) + " 人赞");
	}

	/**
	 * Creates the avatar slots, each 36 dip square with weight 1 so they share the row, and sets
	 * which vote button shows. The user counts as having voted if listed in votedUsers or if
	 * TopicUtils already marks the topic as voted.
	 */
	private void initTopicVotes() {
		LinearLayout.LayoutParams votedUserAvatarParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(
				getApplicationContext(), 36), DensityUtil.dip2px(getApplicationContext(), 36));
		votedUserAvatarParams.weight = 1;
		for (int i = 0; i < maxVotedUserDisplayCount; ++i) {
			View voteUserAvatar = inflater.inflate(R.layout.vote_topic_user_avatar, null);
			votedUserAvatarContainer.addView(voteUserAvatar, votedUserAvatarParams);
		}
		if (votedUsers.size() > 0) {
			votedUserAvatarContainer.setVisibility(View.VISIBLE);
		}

		boolean currentUserVote = false;
		if (AccountManager.getInstance().isLogin() && !TextUtils.isEmpty(AccountManager.getInstance().getUserId())) {
			for (User votedUser : votedUsers) {
				if (votedUser.getId().equals(AccountManager.getInstance().getUserId())) {
					currentUserVote = true;
				}
			}
		}

		if (currentUserVote || TopicUtils.isCurrentUserVoted(topic)) {
			digTopicButton.setVisibility(View.GONE);
			cancelDigTopicButton.setVisibility(View.VISIBLE);
		} else {
			digTopicButton.setVisibility(View.VISIBLE);
			cancelDigTopicButton.setVisibility(View.GONE);
		}

		// The vote controls appear only once the vote state is known.
		topTopiclinearLayout.findViewById(R.id.VoteActionContainer).setVisibility(View.VISIBLE);
		updateVotedUser();
	}

	/**
	 * Called from both the topic and the vote-list answers; whichever arrives second reveals the
	 * header.
	 */
	private void displayTopicContainer() {
		if (isTopicInited && isVotedUserInited) {
			topTopiclinearLayout.setVisibility(View.VISIBLE);
		}
	}

	private void resetImageViews() {
		// Every thumbnail, uploaded or not; the add button stays last.
		uploadImageViewGroup.removeViews(0, uploadImageViewGroup.getChildCount() - 1);
		// Hides the thumbnail row until the next pick.
		uploadImageContainer.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == PICK_PICTURE_RESUMABLE) {
				if (uploadImageViewGroup.getVisibility() == View.GONE) {
					uploadImageContainer.setVisibility(View.VISIBLE);
				}

				Uri uri = data.getData();

				final ImageView deletableImageView = (ImageView) inflater.inflate(R.layout.image, null);
				// A pick refused while another upload runs gets no thumbnail.
				if (!doUpload(uri, deletableImageView)) {
					return;
				}

				// Decodes the picked file from its resolved path for the thumbnail.
				Bitmap bm = FileUtils.decodeFile(new File(FileUtils.getPath(uri, this)));

				deletableImageView.setImageBitmap(bm);

				deletableImageView.setOnClickListener(new OnClickListener() {
					public void onClick(final View v) {
						// Confirming removes the thumbnail and its URL from imageUris. Once
						// removed, a later upload success finds no parent and does not add the
						// URL.
						new AlertDialog.Builder(TopicActivity.this).setMessage("确定删除？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										ImageView imageView = ((ImageView) v);
										uploadImageViewGroup.removeView(imageView);
										// The image's URL once its upload has finished, else null.
										imageUris.remove(imageView.getTag());
										dialog.dismiss();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).show();
					}
				});

				uploadImageContainer.setVisibility(View.VISIBLE);
				uploadImageViewGroup.addView(deletableImageView, 0, //
						new ViewGroup.LayoutParams( //
								DensityUtil.dip2px(getApplicationContext(), 72), //
								DensityUtil.dip2px(getApplicationContext(), 72)));
			}
		}
	}

	/**
	 * Uploads the picked image. Once done, its URL becomes the thumbnail's tag, and goes into imageUris
	 * unless the thumbnail was removed meanwhile. Returns false when refused.
	 */
	private boolean doUpload(Uri uri, final ImageView imageView) {
		if (uploading) {
			Toast.makeText(getApplicationContext(), "正在上传中", Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			uploading = true;
			// Each upload gets its key from Config.getUploadFileName, with CRC checking set and an
			// "x:from" parameter of "android".
			String key = tv.renvalio.android.ocher.qiniu.Config.getUploadFileName();
			PutExtra extra = new PutExtra();
			extra.checkCrc = 1;
			extra.params.put("x:from", "android");
			IO.putFile(this, tv.renvalio.android.ocher.qiniu.Config.getToken(), key, uri, extra, new JSONObjectRet() {
					@Override
					public void onSuccess(JSONObject resp) {
						Toast.makeText(TopicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
						// The busy flag is cleared before the key is read, so an answer without a
						// key still allows the next upload but leaves this thumbnail without a
						// URL.
						uploading = false;
						String key;
						try {
							key = resp.getString("key");
						} catch (Exception e) {
							return;
						}

						String imageUrl = "http://images.example/@/" + key;
						imageView.setTag(imageUrl);
						// A thumbnail deleted during the upload has no parent, so its URL is kept
						// off the reply.
						if (imageView.getParent() != null) {
							imageUris.add(imageUrl);
						}
					}

					@Override
					public void onFailure(Exception ex) {
						// The thumbnail stays on screen without a URL tag, so this image is not
						// sent with the reply.
						uploading = false;
						Log.v(TAG, "Upload failed message ＝" + ex.getMessage());
						Toast.makeText(TopicActivity.this, "Upload failed", Toast.LENGTH_SHORT).show();
					}
				});
		}
		return true;
	}

	/**
	 * Override onTouchEvent in current activity, when user clicks other parts, hide input method.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN hides the keyboard. An activity's onTouchEvent gets only touches that
		// no view consumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	private void showLoadingNotification(String loadingTips) {
		((TextView) findViewById(R.id.popText)).setText(loadingTips);
		// Clears any fade-out left by hideLoadingNotification, whose fill-after would otherwise
		// keep the popup faded, then starts the spinner.
		findViewById(R.id.PopupLoadingNotification).setAnimation(null);
		findViewById(R.id.LoadingIndicator).startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
	}

	private void showLoadingNotification() {
		showLoadingNotification("正在载入");
	}

	private void hideLoadingNotification() {
		// Fill-after keeps the popup faded once the animation ends; the spinner's animation is
		// cleared when the fade finishes.
		Animation animOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		animOut.setFillBefore(true);
		animOut.setFillAfter(true);
		findViewById(R.id.PopupLoadingNotification).startAnimation(animOut);
		animOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.LoadingIndicator).setAnimation(null);
			}
		});
	}

	public class JavaScriptHandler {
		@JavascriptInterface
		public void setResult(String result) {
			// Parses the JSON into a string map; "enlarge" opens ImageDetailActivity with the
			// sized and full-size URLs. Any other action is ignored, and parse errors are only
			// printed.
			try {
				HashMap<String, String> valueMap =
						DeserializerUtils.DEFAULT_OBJECT_MAPPER
						.readValue(result, new TypeReference<HashMap<String, String>>() {});
				if (valueMap.get("action").equals("enlarge")) {
					String thumbnailImageUrl = valueMap.get("imageUrl");
					String rawImageUrl = valueMap.get("rawImageUrl");

					Intent intent = new Intent(TopicActivity.this, ImageDetailActivity.class);
					intent.putExtra(ImageDetailActivity.IMAGE_URL, thumbnailImageUrl);
					intent.putExtra(ImageDetailActivity.RAW_IMAGE_URL, rawImageUrl);
					startActivity(intent);
				}
			}
			catch (JsonParseException e) {
				e.printStackTrace();
			}
			catch (JsonMappingException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
