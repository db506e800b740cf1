/*
 * Installs a home-screen shortcut for the app by broadcasting the launcher's INSTALL_SHORTCUT
 * intent, and records two flags in a private shared-preferences file: whether the shortcut was
 * added, and whether the user has been asked. showDialog asks the user, and its positive button
 * calls addShortCut. The "asked" flag is set as soon as the dialog is shown, whichever button is
 * then pressed. addShortCut checks the "added" flag before broadcasting, so later calls do nothing
 * until setHasAddedShortcut(ctx, false) clears it. Callers can check hasRequiredShortcut to avoid
 * showing the dialog more than once.
 */
package tv.renvalio.android.misc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import tv.renvalio.android.peach.moviekb.R;

public final class ShortcutUtils {
    /**
     * Every accessor below opens this same preference file, so the two keys are stored side by
     * side.
     */
    private static final String PREF_NAME_SHORTCUT = "PREF_NAME_SHORTCUT";
    private static final String PREF_KEY_SHORTCUT_HAS_ADDED = "PREF_KEY_SHORTCUT_HAS_ADDED";
    private static final String PREF_KEY_SHORTCUT_HAS_REQUIRED = "PREF_KEY_SHORTCUT_HAS_REQUIRED";

    public static void addShortCut(Context ctx, String launchActivityName, int drawableIconId) {
        // Only the stored flag is checked here, not whether a shortcut icon really exists on the
        // launcher.
        if (!hasAddedShortcut(ctx)) {
            String appName = ctx.getString(R.string.AppName);

            // The shortcut opens launchActivityName in this package with the main/launcher action,
            // as if the app icon were tapped.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(ctx.getPackageName(), launchActivityName));

            // The "duplicate" extra set to false asks the launcher not to create a second icon
            // with the same name.
            Intent installShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, appName).putExtra("duplicate", false)
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(ctx, drawableIconId));
            ctx.sendBroadcast(installShortcut);

            // The flag is set once the broadcast is sent; no reply from the launcher is awaited or
            // checked.
            setHasAddedShortcut(ctx, true);
        }
    }

    public static boolean hasAddedShortcut(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME_SHORTCUT, Context.MODE_PRIVATE).getBoolean(PREF_KEY_SHORTCUT_HAS_ADDED, false);
    }

    public static boolean hasRequiredShortcut(Context ctx) {
        return ctx.getSharedPreferences(PREF_NAME_SHORTCUT, Context.MODE_PRIVATE).getBoolean(PREF_KEY_SHORTCUT_HAS_REQUIRED, false);
    }

    public static void setHasAddedShortcut(Context ctx, boolean hasAdded) {
        // apply() writes to disk in the background, and later reads through the same preferences
        // see the new value at once.
        ctx.getSharedPreferences(PREF_NAME_SHORTCUT, Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHORTCUT_HAS_ADDED, hasAdded).apply();
    }

    public static void setHasRequiredShortcut(Context ctx, boolean hasRequired) {
        ctx.getSharedPreferences(PREF_NAME_SHORTCUT, Context.MODE_PRIVATE).edit().putBoolean(PREF_KEY_SHORTCUT_HAS_REQUIRED, hasRequired)
                .apply();
    }

    @SuppressLint("InlinedApi")
    public static void showDialog(final Context ctx, final String launchActivityName, final int drawableIconId) {
        String appName = ctx.getString(R.string.AppName);

        // The context is wrapped in the device-default dialog theme, so the dialog gets that
        // styling whatever theme ctx uses.
        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(ctx,
                android.R.style.Theme_DeviceDefault_Dialog));
        dlgBuilder.setTitle("添加 " + appName + " 到桌面？");
        dlgBuilder.setIcon(drawableIconId);
        dlgBuilder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ShortcutUtils.addShortCut(ctx, launchActivityName, drawableIconId);
            }
        });
        // A null listener means the negative button only dismisses the dialog and nothing is
        // recorded for the refusal.
        dlgBuilder.setNegativeButton("不，谢谢", null);

        dlgBuilder.create().show();
        // This runs right after show(), before the user answers, so the user counts as asked even
        // if they decline.
        setHasRequiredShortcut(ctx, true);
    }

    private ShortcutUtils() {}

}
