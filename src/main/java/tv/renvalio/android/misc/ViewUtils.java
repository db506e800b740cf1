/*
 * Converts between density-independent pixels (dp) and real pixels using the screen density. It
 * also styles a TextView as a coloured button: a color code picks both a text color state list and
 * a matching background drawable.
 */
package tv.renvalio.android.misc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.widget.TextView;

import tv.renvalio.android.peach.moviekb.R;

public final class ViewUtils {
    public static float dip2px(Context ctx, float dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // The 0.5 is added for rounding, but the result stays a float, so the caller must truncate
        // it. Example: at density 2.0, 10 dp gives 20.5, which truncates to 20.
        return dpValue * scale + 0.5f;
    }

    public static int px2dip(Context ctx, float pxValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Example: at density 2.0, 31 px gives 15.5 + 0.5 = 16.0, which truncates to 16.
        return (int) (pxValue / scale + 0.5f);
    }

    // viewColor: 0 blue, 1 grey, 2 red, 3 white
    public static void renderTextViewColor(Context ctx, TextView textView, int viewColor) {
        Resources resource = ctx.getResources();

        ColorStateList colorStateList = null;
        switch (viewColor) {
            case 0:
                colorStateList = resource.getColorStateList(R.color.btn_text_blue);
                break;
            case 1:
                colorStateList = resource.getColorStateList(R.color.btn_text_grey);
                break;
            case 2:
                colorStateList = resource.getColorStateList(R.color.btn_text_red);
                break;
            case 3:
                colorStateList = resource.getColorStateList(R.color.btn_text_white);
                break;
            // Any other code leaves the text color unchanged here, and the background unchanged
            // below.
            default:
                break;
        }
        if (colorStateList != null) {
            textView.setTextColor(colorStateList);
        }

        // This second switch uses the same codes to pick the background that goes with the text
        // color chosen above.
        switch (viewColor) {
            case 0:
                textView.setBackgroundResource(R.drawable.btn_blue_background);
                break;
            case 1:
                textView.setBackgroundResource(R.drawable.btn_grey_background);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.btn_red_background);
                break;
            case 3:
                textView.setBackgroundResource(R.drawable.btn_white_background);
                break;
            default:
                break;
        }
    }
}
