/*
 * Builds a text/plain share chooser limited to installed apps whose package name contains one of
 * four listed fragments. It asks the PackageManager for every SEND handler and makes one targeted
 * intent per matching package, carrying the optional uri and text; later handlers from an already
 * added package are skipped. The first "com.tencent.mm" intent is lifted to become the chooser's
 * base, and the rest are passed as EXTRA_INITIAL_INTENTS. It returns null when there is no handler
 * at all or when none matches.
 */
package tv.renvalio.android.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {

    /**
     * 根据实际app分享流程，对部分业务进行优先级排列或过滤
     */
    public static Intent getShareFilterIntent(Uri uri, String text, Activity ctx) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        PackageManager pm = ctx.getPackageManager();
        // With flag 0 every matching activity is listed, so one package can appear more than once;
        // the duplicate check below keeps only its first entry.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();

            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(android.content.Intent.ACTION_SEND);
                targeted.setType("text/plain");
                if (uri != null) {
                    targeted.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }
                if (text != null) {
                    targeted.putExtra(android.content.Intent.EXTRA_TEXT, text);
                }

                ActivityInfo activityInfo = info.activityInfo;

                // only filter few apps and reorder them
                if (activityInfo.packageName.contains("com.sina.weibo") ||
                    activityInfo.packageName.contains("com.tencent.mm") ||
                    activityInfo.packageName.contains("com.tencent.mobileqq") ||
                    activityInfo.packageName.contains("com.qzone")) {

                    // exist already?
                    boolean isExist = false;
                    for (int i = 0; i < targetedShareIntents.size(); i++) {
                        Intent item = targetedShareIntents.get(i);
                        // getPackage is non-null here because every intent is given its package
                        // before it is added to the list.
                        if (item.getPackage().equals(activityInfo.packageName)) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist) {
                        targeted.setPackage(activityInfo.packageName);
                        targetedShareIntents.add(targeted);
                    }

                }
            }

            Intent chooserIntent = null;
            if (targetedShareIntents.size() > 0) {

                // find out weixin chat module,  move it at first.
                for (Intent item : targetedShareIntents) {
                    if (item.getPackage().contains("com.tencent.mm")) {
                        chooserIntent = Intent.createChooser(item, "分享");
                        // The break right after the removal stops the for-each before its iterator
                        // advances again, so removing from the list mid-loop throws no
                        // ConcurrentModificationException.
                        targetedShareIntents.remove(item);
                        break;
                    }
                }

                if (chooserIntent == null) {
                    // Without that package, the first match in query order becomes the base; with
                    // matches A then B, A is the base and B is the only extra.
                    chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "分享");
                }
            }

            if (chooserIntent == null) {
                return null;
            } else {
                // The base intent has already been removed from the list, so it is not offered
                // twice.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetedShareIntents.toArray(new Parcelable[] {}));
                return chooserIntent;
            }
        }
        return null;
    }

}
