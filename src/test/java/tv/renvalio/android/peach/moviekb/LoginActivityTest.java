/*
 * Covers login by nick and password from Settings, a rejected password, a third-party login that
 * registers on first use and reuses the account afterwards, and third-party failures. Login state
 * is read from the AccountManager singleton, and server effects are checked in the rule's store.
 * Every test waits with idleUntil, because login requests finish asynchronously.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Store;
import tv.renvalio.android.AppRule;
import tv.renvalio.android.app.AccountManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public AppRule app = new AppRule();

    /**
     * Fills both fields and taps login, then returns at once without waiting. Callers must idle
     * until the outcome they expect.
     */
    private LoginActivity login(Intent intent, String nick, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.name_edittext)).setText(nick);
        ((EditText) login.findViewById(R.id.pwd_edittext)).setText(password);
        login.findViewById(R.id.LoginBtn).performClick();
        return login;
    }

    @Test
    public void settingsLogsInWithNickAndPasswordAndShowsTheNick() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("点击登录", ((TextView) settings.findViewById(R.id.UserName)).getText().toString());
        settings.findViewById(R.id.UserBtn).performClick();
        // Takes the intent that Settings launched for a result, so the LoginActivity under test
        // gets exactly that request.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;

        LoginActivity login = login(intent, "小明", "secret1");
        app.idleUntil(login::isFinishing);
        assertEquals(LoginActivity.RESULT_CODE_LOGIN, shadowOf(login).getResultCode());
        // Robolectric does not pass results between activities by itself, so the login's result
        // code is handed to Settings by hand, with no data.
        shadowOf(settings).receiveResult(intent, shadowOf(login).getResultCode(), null);
        assertEquals("小明", ((TextView) settings.findViewById(R.id.UserName)).getText().toString());
        // A successful login also ties this device record in the store to the user's id.
        assertEquals("52a0000000000000000000a1", app.server.store.first("devices", d -> d.has("userId")).path("userId").asText());
    }

    @Test
    public void aWrongPasswordKeepsTheScreenOpen() throws Exception {
        LoginActivity login = login(new Intent(), "小明", "wrong");
        app.idleUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(AccountManager.getInstance().isLogin());
        // No log message may contain "password=", so the failed request must not be logged along
        // with its credentials.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("password=")));
    }

    /**
     * Returns the stored user whose first third-party account has the key sina-usid-1, or null
     * while no such user exists.
     */
    private ObjectNode sinaUser() {
        return app.server.store.first("users", u -> "sina-usid-1".equals(u.path("thirdPartyAccounts").path(0).path("key").asText()));
    }

    @Test
    public void aThirdPartyLoginRegistersAndBindsTheFirstTimeAndLogsTheSameUserInTheNext() throws Exception {
        app.server.store.insert("users", Store.object().put("nick", "sina用户")); // taken: the register retries with a digit added
        int users = app.server.store.all("users").size();
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.sinaLoginBtn).performClick();
        // Both conditions are needed: the activity can finish before the new user is visible in
        // the store, or the other way round.
        app.idleUntil(() -> first.isFinishing() && sinaUser() != null);
        ObjectNode user = sinaUser();
        // The taken nick forces the retry, so the registered nick is the base nick followed by
        // exactly one digit.
        assertTrue(user.path("nick").asText(), user.path("nick").asText().matches("sina用户\\d"));
        assertEquals(1, user.path("thirdPartyAccounts").path(0).path("t").asInt());
        assertEquals(user.path("_id").asText(), AccountManager.getInstance().getUserId());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> String.valueOf(l.msg).contains("password=")));

        AccountManager.getInstance().logout();
        Intent keyword = new Intent().putExtra("keyword", 1);
        // There is no click here. The keyword extra alone makes the activity log in and finish.
        LoginActivity second = Robolectric.buildActivity(LoginActivity.class, keyword).setup().get();
        app.idleUntil(second::isFinishing);
        assertEquals(LoginActivity.RESULT_CODE_LOGIN, shadowOf(second).getResultCode());
        assertEquals(user.path("_id").asText(), AccountManager.getInstance().getUserId());
        // Only one user was added across both logins, which shows the second login reused the
        // account instead of registering again.
        assertEquals(users + 1, app.server.store.all("users").size());
    }

    @Test
    public void aThirdPartyLoginWithNoAccountThereOrNoNetworkFailsAndKeepsTheScreenOpen() throws Exception {
        int users = app.server.store.all("users").size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.qqLoginBtn).performClick();
        login.controller = new UMSocialService(); // the user it fetches has no account on qzone
        app.idleUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed fetch adds no user.
        assertEquals(users, app.server.store.all("users").size());

        app.server.stop(); // the login and the registration fail
        login.findViewById(R.id.sinaLoginBtn).performClick();
        // Waits for the second toast, since the first failure toast is already showing and would
        // satisfy a text check alone.
        app.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
