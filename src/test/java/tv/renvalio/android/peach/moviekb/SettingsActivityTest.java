/*
 * Robolectric tests drive SettingsActivity and the screens it opens, such as the nick editor, the
 * feedback form and the folder chooser, for a user who logs in before every test. Each test clicks
 * views, confirms dialogs through confirm, and then waits with app.idleUntil, which keeps polling
 * its condition until the asynchronous calls have landed. The tests check two things: what the
 * screen shows, and the records that the calls left in app.server.store. Screens started for a
 * result are built by hand from the captured intent, and their result is passed back with
 * receiveResult.
 */
package tv.renvalio.android.peach.moviekb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.renvalio.android.AppRule;
import tv.renvalio.android.app.AccountManager;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.hhdownloadmanager.service.HHDownloadService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Id of the user record in the store that belongs to the account logged in by
     * logInAndOpenSettings; the tests read users/XIAOMING to see their edits land.
     */
    private static final String XIAOMING = "52a0000000000000000000a1";

    @Rule
    public AppRule app = new AppRule();

    private SettingsActivity settings;

    /**
     * The login has to come before the activity is built, so that setup reads a logged-in account;
     * the first test expects the user's nick in UserName straight away.
     */
    @Before
    public void logInAndOpenSettings() {
        app.login("小明", "secret1");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Casts the view to TextView, so an id that names any other kind of view throws
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** The item of the account menu ("修改昵称", "退出登录") that UserBtn opens. */
    private void accountMenu(int item) {
        settings.findViewById(R.id.UserBtn).performClick();
        // The latest alert dialog is the menu that the click just opened, because the click runs
        // synchronously.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Clicks "确定" of the dialog; the dialog hands the click to the main looper. */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The first save uses a nick the store already gives to another user, so it must be refused
     * and the editor must stay open; the second nick is free.
     */
    @Test
    public void changesTheNickAndRefusesATakenOne() throws Exception {
        assertEquals("小明", text(R.id.UserName));
        accountMenu(0);
        // The edit screen is started for a result, so its intent is taken from the
        // started-for-result list and the activity is built from it by hand.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
        EditText nick = (EditText) edit.findViewById(R.id.NickEdit);
        assertEquals("小明", nick.getText().toString());

        nick.setText("追剧达人");
        edit.findViewById(R.id.SaveBtn).performClick();
        app.idleUntil(() -> "昵称已被占用，修改失败。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        nick.setText("小明同学");
        edit.findViewById(R.id.SaveBtn).performClick();
        app.idleUntil(edit::isFinishing);
        assertEquals("小明同学", app.server.store.get("users", XIAOMING).path("nick").asText());
        // Robolectric does not deliver results on its own, so the editor's result code is handed
        // back with the very intent that started it.
        shadowOf(settings).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        assertEquals("小明同学", text(R.id.UserName));
        assertEquals("小明同学", AccountManager.getInstance().getNick());
    }

    @Test
    public void logsOut() throws Exception {
        accountMenu(1);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        app.idleUntil(() -> !AccountManager.getInstance().isLogin());
        assertEquals("点击登录", text(R.id.UserName));
        assertNull(app.server.store.first("devices", d -> d.has("userId")));
    }

    @Test
    public void bindsAndUnbindsAThirdPartyAccount() throws Exception {
        assertEquals("点击绑定", text(R.id.WeiboState));
        settings.findViewById(R.id.WeiboLine).performClick();
        app.idleUntil(() -> AccountManager.getInstance().getThirdPartyAccount(1) != null);
        assertEquals("sina用户", text(R.id.WeiboState));
        assertEquals("sina-usid-1", app.server.store.get("users", XIAOMING).path("thirdPartyAccounts").path(0).path("key").asText());

        settings.findViewById(R.id.WeiboLine).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        app.idleUntil(() -> AccountManager.getInstance().getThirdPartyAccount(1) == null);
        assertEquals("点击绑定", text(R.id.WeiboState));
        assertEquals(0, app.server.store.get("users", XIAOMING).path("thirdPartyAccounts").size());
    }

    @Test
    public void sendsFeedbackButNotAnEmptyOne() throws Exception {
        settings.findViewById(R.id.Feedback).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        feedback.findViewById(R.id.SendBtn).performClick();
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.FeedbackContent)).setText("希望能加上弹幕");
        ((EditText) feedback.findViewById(R.id.FeedbackContact)).setText("qq 12345");
        feedback.findViewById(R.id.SendBtn).performClick();
        app.idleUntil(feedback::isFinishing);
        assertEquals(1, app.server.store.all("feedbacks").size());
        assertEquals("希望能加上弹幕", app.server.store.all("feedbacks").get(0).path("content").asText());
        assertEquals("qq 12345", app.server.store.all("feedbacks").get(0).path("contact").asText());
    }

    @Test
    public void theWifiSwitchFlipsThePreferenceAndTellsTheDownloadService() {
        // Earlier services are cleared so that getNextStartedService returns the one this switch
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        settings.findViewById(R.id.WifiIcon).performClick();
        // Only the first flip, the one that allows mobile data, shows a dialog to confirm; the
        // flip back at the second click is applied with no confirm.
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(settings.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("3G", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(HHDownloadService.class.getName(), service.getComponent().getClassName());
        // The service is expected to receive a type extra of 12 and an is_wifi_only flag that is
        // the opposite of the stored 3G preference.
        assertEquals(12, service.getIntExtra("type", 0));
        assertFalse(service.getBooleanExtra("is_wifi_only", true));

        settings.findViewById(R.id.WifiIcon).performClick();
        assertFalse(settings.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("3G", true));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("is_wifi_only", false));
    }

    @Test
    public void clearsTheCache() throws Exception {
        File cached = new File(settings.getCacheDir(), "cached.json");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.ClearCache).performClick();
        app.idleUntil(() -> !cached.exists() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theChosenFolderBecomesTheDownloadPath() {
        File movies = new File(Environment.getExternalStorageDirectory(), "movies");
        assertTrue(movies.mkdirs());
        settings.findViewById(R.id.ChooseSDCard).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = findList(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if ("movies".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("name"))) {
                // Selects the row by its position; the view argument is null because the row views
                // are not needed to choose it.
                list.performItemClick(null, i, i);
                break;
            }
        }
        confirm(dialog);

        // The screen shows the path without a trailing slash, while getBasePath adds one, as in
        // movies.getPath() + "/".
        assertEquals(movies.getPath(), text(R.id.setting_currentDownloadPath_text));
        assertEquals(movies.getPath() + "/", VideoDownloadUtils.getBasePath(settings));
    }

    /**
     * Searches the view tree depth first and returns the first ListView it finds, or null if there
     * is none; the folder list inside the dialog is located this way.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        }
        return null;
    }
}
