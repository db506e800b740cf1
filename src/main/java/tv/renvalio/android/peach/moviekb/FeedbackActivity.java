/*
 * Validates the feedback text, sends it with the optional contact through a single FeedbackApi
 * call, and reacts only to the reply to that call. The activity listens to the shared network
 * manager from onCreate until onDestroy.
 */
package tv.renvalio.android.peach.moviekb;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import tv.renvalio.android.api.FeedbackApi;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Sends the user's feedback and, optionally, a way to reach them. An empty feedback is not sent.
 */
public class FeedbackActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
	private EditText contentEdit;
	private EditText contactEdit;
	private FeedbackApi feedbackApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		contentEdit = (EditText) findViewById(R.id.FeedbackContent);
		contactEdit = (EditText) findViewById(R.id.FeedbackContact);
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.SendBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed before the check, so text made only of whitespace counts as
				// empty and is not sent.
				String content = contentEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(FeedbackActivity.this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
					return;
				}
				// A new API object per send. Only the latest one's reply is matched below.
				feedbackApi = new FeedbackApi();
				feedbackApi.setContent(content);
				// The contact is optional; it is sent trimmed even when it is empty.
				feedbackApi.setContact(contactEdit.getText().toString().trim());
				NetworkMgr.getInstance().startSync(feedbackApi);
			}
		});
		NetworkMgr.getInstance().addOnApiCallFinishedListener(this);
	}

	@Override
	protected void onDestroy() {
		NetworkMgr.getInstance().removeOnApiCallFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onApiCallFinished(ApiCallResponse<?> response) {
		// Replies to any other call are ignored, and so is every reply before the first send,
		// while the field is still null.
		if (response.getApi() != feedbackApi) {
			return;
		}
		// Only success closes the screen. On failure the typed text stays, so the user can send
		// again.
		if (response.isSucceeded()) {
			Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
		}
	}
}
