/*
 * Sends the edited nick through one UserUpdateApi call per tap and waits for the shared network
 * manager to report back. The activity registers itself as a listener in onCreate and unregisters
 * in onDestroy. It acts only on the reply to its own latest call.
 */
package tv.renvalio.android.peach.moviekb;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import tv.renvalio.android.api.UserUpdateApi;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.User;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Changes the nick of the logged-in user. On success the stored account takes the new nick and the
 * result is LoginActivity.RESULT_CODE_LOGIN, so SettingsActivity shows it.
 */
public class EditUserActivity extends BaseActivity implements NetworkMgr.OnApiCallFinishedListener {
	private EditText nickEdit;
	private UserUpdateApi userUpdateApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user);
		nickEdit = (EditText) findViewById(R.id.NickEdit);
		nickEdit.setText(AccountManager.getInstance().getNick());
		findViewById(R.id.BtnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.SaveBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new API object is made on each tap, and the field always points to the latest
				// one. Only that call's reply passes the identity check below.
				userUpdateApi = new UserUpdateApi(AccountManager.getInstance().getUserId());
				// The nick is trimmed before sending. The trimmed value is also what gets stored
				// on success.
				userUpdateApi.setNick(nickEdit.getText().toString().trim());
				NetworkMgr.getInstance().startSync(userUpdateApi);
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
		// The listener can receive replies to other calls. Before the first tap the field is null,
		// so every reply is ignored.
		if (response.getApi() != userUpdateApi) {
			return;
		}
		// The keyboard is hidden on both success and failure.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nickEdit.getWindowToken(), 0);
		// Success also needs non-null data; a succeeded reply without data is treated as a
		// failure.
		if (response.isSucceeded() && response.getData() != null) {
			User user = AccountManager.getInstance().getUser();
			// The nick is taken from the API object rather than the text field, so later edits in
			// the field don't change what is stored.
			user.setNick(userUpdateApi.getNick());
			// Storing the changed user through login makes the new nick the one AccountManager
			// reports.
			AccountManager.getInstance().login(user);
			setResult(LoginActivity.RESULT_CODE_LOGIN);
			finish();
		} else {
			// Every failure, whatever its cause, shows this same nick-taken message.
			Toast.makeText(this, "昵称已被占用，修改失败。", Toast.LENGTH_LONG).show();
		}
	}
}
