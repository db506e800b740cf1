/*
 * Provides static helpers shared by the activities. They turn a URL into an Intent for the web,
 * for an in-app or other-app intent, or for a router route, and open it with an install prompt
 * when nothing resolves. They also read Umeng online-config parameters for installed-app checks
 * and install prompts, format counts, lay tags out four per row, and decide once whether
 * downloading is enabled. initManagers has to run before code that calls NetworkMgr.getInstance or
 * DataMgr.getInstance.
 */
package tv.renvalio.android.peach.moviekb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.umeng.analytics.MobclickAgent;
import com.usepropeller.routable.Router;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.renvalio.android.app.BaseActivity;
import tv.renvalio.android.data.AppInstallConfigItem;
import tv.renvalio.android.data.CachedData;
import tv.renvalio.android.data.DataMgr;
import tv.renvalio.android.data.deserializer.DeserializerUtils;
import tv.renvalio.android.ocher.download.VideoDownloadUtils;
import tv.renvalio.peterson.misc.ApplicationUtils;
import tv.renvalio.peterson.network.NetworkMgr;
import tv.renvalio.peterson.network.NetworkUtils;

/**
 * 工具类
 *
 */
public final class OcherUtils {
    /**
     * 检查指定的应用程序是否存在于设备上
     * 配置的应用程序列表有友盟提供
     *
     * @param context
     * @return 返回以“(应用程序)_(版本号)”为格式的列表
     */
    public static List<String> checkInstalledAppsByUmengConfiguration(Context context) {
        // The online parameter is a comma-separated list of entries, each tested both as an intent
        // action and as a package name.
        String value = MobclickAgent.getConfigParams(context, Config.UMENG_KEY_INSTALLED_APPS_CHECKING_LIST);
        String[] items = value.split(",");
        List<String> names = new ArrayList<String>();
        for (String item : items) {
            // 判断应用程序的Intent或Package是否存在
            if (ApplicationUtils.isIntentAvailable(context, item) || ApplicationUtils.isPackageAvailable(context, item)) {
                PackageInfo packageInfo = null;
                try {
                    // The version lookup treats the entry as a package name. An entry that matched
                    // only as an intent action throws NameNotFoundException here and is left out
                    // of the result.
                    packageInfo = context.getPackageManager().getPackageInfo(item, PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    StringBuilder name = new StringBuilder(item);
                    // For an entry "a.b" installed at version "2.1", the list gets "a.b_2.1".
                    name.append("_").append(packageInfo.versionName);
                    names.add(name.toString());
                }
            }
        }
        return names;
    }

    public static AppInstallConfigItem[] getAppInstallConfig(Context context) {
        String configText = MobclickAgent.getConfigParams(context.getApplicationContext(), Config.UMENG_KEY_APP_INSTALL_CONFIG);
        AppInstallConfigItem[] items = null;
        try {
            // The parameter holds a JSON array of AppInstallConfigItem. Any parse or mapping
            // failure is only logged and the method returns null, which openUrl treats as having
            // no install prompts.
            items = DeserializerUtils.DEFAULT_OBJECT_MAPPER.readValue(configText, AppInstallConfigItem[].class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (JsonMappingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * 根据url地址生成intent
     *
     * @param context 上下文参数
     * @param url url地址
     * @return intent
     */
    public static Intent getIntentFromUrl(Context context, String url) {
        Intent intent = null;
        // Branches are chosen by scheme prefix. A URL matching none, or an intent target that
        // cannot be resolved, yields null, and openUrl then looks for an install prompt.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            // 访问网址
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else if (url.startsWith("intent://")) {
            // 打开Intent
            int index = url.indexOf('/', 9);
            if (index == -1) {
                index = url.length();
            }
            // 没有斜杠时，action 止于查询串
            int queryIndex = url.indexOf('?', 9);
            if (queryIndex != -1 && queryIndex < index) {
                index = queryIndex;
            }
            String action = url.substring(9, index);
            Map<String, List<String>> parameters = NetworkUtils.getQueryParams(url);
            // An action under this app's package name is taken as a class name and is opened only
            // if that class extends BaseActivity, so arbitrary classes named in a URL are not
            // started.
            if (action.startsWith(context.getPackageName())) {
                // 打开应用程序的Intent
                try {
                    Class<BaseActivity> intentClass = BaseActivity.class;
                    Class<?> clazz = Class.forName(action);
                    if (intentClass.isAssignableFrom(clazz)) {
                        // 只能打开继承自BaseActivity的Intent
                        intent = new Intent(context, clazz);
                        for (Map.Entry<String, List<String>> item : parameters.entrySet()) {
                            // Only keys with exactly one value become string extras; a repeated
                            // key such as in "?a=1&a=2" is dropped.
                            if (item.getValue().size() == 1) {
                                intent.putExtra(item.getKey(), item.getValue().get(0));
                            }
                        }
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (ApplicationUtils.isIntentAvailable(context, action)) {
                // 打开其他应用程序的Intent
                intent = new Intent(action);
                for (Map.Entry<String, List<String>> item : parameters.entrySet()) {
                    if (item.getValue().size() == 1) {
                        intent.putExtra(item.getKey(), item.getValue().get(0));
                    }
                }
            } else if (ApplicationUtils.isPackageAvailable(context, action)) {
                // 打开应用程序
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage(action);
                // For a bare package, an optional "uri" query parameter becomes the intent data,
                // and the NEW_TASK flag starts the other app in its own task.
                List<String> values = parameters.get("uri");
                if (values != null && values.size() > 0) {
                    intent.setData(Uri.parse(values.get(0)));
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (url.startsWith("renvalio://")) {
            // 使用Router打开Intent
            String route = url.substring(11);
            intent = Router.sharedRouter().intentFor(context, route);
        }

        return intent;
    }

    /**
     * 将数字转化为人能够读懂的文字
     *
     * @param n 要转化的数字
     * @return 人能够读懂的文字
     */
    public static String humanReadableNumber(int n) {
        // Values below 3000 are shown as they are; larger ones are shown in whole thousands,
        // truncated down. So 2999 gives "2999", 3999 gives "3 k" and 12500 gives "12 k".
        if (n < 3000) {
            return String.valueOf(n);
        } else {
            return String.valueOf(n / 1000) + " k";
        }
    }

    public static void initManagers(Context context) {
        // Both managers receive the application context, so they do not hold on to an activity.
        NetworkMgr.init(context.getApplicationContext());
        DataMgr.init(context.getApplicationContext());
    }

    /**
     * 使用Intent打开URL
     *
     * @param url
     *
     * @category 将用户跳转到应用程序
     */
    @SuppressLint("InlinedApi")
    public static void openUrl(final Activity activity, String url) {
        // Resolution uses the application context; the activity itself is only used to start the
        // intent and to host the dialog.
        Intent intent = OcherUtils.getIntentFromUrl(activity.getApplicationContext(), url);
        if (intent != null) {
            activity.startActivity(intent);
        } else {
            // 应用程序尚未安装
            final AppInstallConfigItem[] items = OcherUtils.getAppInstallConfig(activity);
            if (items != null) {
                for (final AppInstallConfigItem item : items) {
                    // Only the first config item whose prefix matches the URL shows a dialog; the
                    // break stops any further prompts.
                    if (url.startsWith(item.getUrlPrefix())) {
                        // 提示用户安装应用程序
                        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Dialog));
                        alert.setTitle(item.getName());
                        alert.setMessage(item.getMessage());
                        alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getInstallUrl()));
                                    activity.startActivity(intent);
                                }
                            });
                        alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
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

    /**
     * 渲染标签列表
     *
     * @param container 容器
     * @param tagTexts 标签列表
     * @param limit 最多标签数
     * @param listener 点击事件监听器
     */
    public static void renderTagList(LayoutInflater inflater, ViewGroup container, List<String> tagTexts, int limit, View.OnClickListener listener) {
        // Tags are laid out four per inflated row, capped at limit. For example, 6 tags with limit
        // 10 give two rows, and the second row shows two buttons and hides the last two.
        int count = Math.min(tagTexts.size(), limit);
        for (int i = 0; i < count; i+=4) {
            View buttonLine = inflater.inflate(R.layout.tag_buttons_line, null);
            container.addView(buttonLine);
            Button button1 = (Button)buttonLine.findViewById(R.id.Button1);
            button1.setText(tagTexts.get(i));
            button1.setOnClickListener(listener);
            if (i + 1 < count) {
                Button button2 = (Button)buttonLine.findViewById(R.id.Button2);
                button2.setText(tagTexts.get(i + 1));
                button2.setOnClickListener(listener);
            } else {
                // INVISIBLE rather than GONE keeps empty slots taking space, so the buttons in a
                // short last row line up with the rows above.
                buttonLine.findViewById(R.id.Button2).setVisibility(View.INVISIBLE);
            }
            if (i + 2 < count) {
                Button button3 = (Button)buttonLine.findViewById(R.id.Button3);
                button3.setText(tagTexts.get(i + 2));
                button3.setOnClickListener(listener);
            } else {
                buttonLine.findViewById(R.id.Button3).setVisibility(View.INVISIBLE);
            }
            if (i + 3 < count) {
                Button button4 = (Button)buttonLine.findViewById(R.id.Button4);
                button4.setText(tagTexts.get(i + 3));
                button4.setOnClickListener(listener);
            } else {
                buttonLine.findViewById(R.id.Button4).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 判断是否应该开启下载功能
     *
     * @param context 上下文对象
     * @return 是否应该开启下载功能
     */
    public static boolean enableDownload(Context context) {
        boolean enableDownload = false;
        // The cached decision is read first; no age check is made on it here.
        CachedData cachedData = CachedData.readFromDatabase("EnableDownload");
        if (cachedData != null && cachedData.getData() != null) {
            // 直接从缓存中读取数据
            enableDownload = Boolean.valueOf(String.valueOf(cachedData.getData()));
        } else {
            // 直接判断视频是否缓存，以此判断是否开启下载功能
            if (VideoDownloadUtils.resumeTaskInfo(context).size() > 0) {
                enableDownload = true;
            }
            cachedData = new CachedData();
            cachedData.setData(enableDownload);
            cachedData.setUpdatedAt(System.currentTimeMillis());
            cachedData.save(DataMgr.getInstance(), "EnableDownload");
        }

        return enableDownload;
    }
}
