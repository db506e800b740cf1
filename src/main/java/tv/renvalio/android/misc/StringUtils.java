package tv.renvalio.android.misc;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.renvalio.android.peach.moviekb.PageActivity;

public class StringUtils {
    private static final String[] HYPER_LINK_PATTERN_STRINGS = {
            "\\s+((http://[^\\s]*?)|(www[^\\s]*?))\\s+",
            "^((http://[^\\s]*?)|(www[^\\s]*?))\\s+",
            "\\s+((http://[^\\s]*?)|(www[^\\s]*?))$",
            "^((http://[^\\s]*?)|(www[^\\s]*?))$"
    };


    public static String enableHyperlink(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String ret = text;
        // Each pattern runs on the output of the previous one.
        for (String str : HYPER_LINK_PATTERN_STRINGS) {
            Pattern pattern = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(ret);
            while (matcher.find()) {
                try {
                    String url = matcher.group().replaceAll("http://", "").trim();
                    String jumpUrl = "intent://" + PageActivity.class.getName() + "/?pageUrl=" + URLEncoder.encode("http://" + url, "UTF-8")
                            + "&pageJumpInside=1&title=回到帖子";
                    // The page URL is encoded inside the intent URL, and the whole intent URL is
                    // encoded again into the renvalio link. The text around the link becomes single
                    // spaces.
                    ret = ret.replace(matcher.group(), " <a href=\"renvalio://?url=" + URLEncoder.encode(jumpUrl, "UTF-8") + "\">" + matcher.group() + "</a> ");
                } catch (UnsupportedEncodingException e) {
                    // The UTF-8 charset is always available, so in practice this branch does not
                    // run; if it did, the match would stay as plain text.
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    public static String implode(List<?> params) {
        return implode(params, "");
    }

    /**
     * Example: [a, b, c] with "," gives "a,b,c". An empty list gives "". A null item is appended
     * as "null".
     */
    public static String implode(List<?> params, String delimiter) {
        StringBuilder ret = new StringBuilder();
        for (int i=0; i<params.size(); ++i) {
            ret.append(params.get(i));

            if (i < params.size()-1) {
                ret.append(delimiter);
            } 
        }
        return ret.toString();
    }
}
