/*
 * Maps nullable Integer flags to Boolean and back; null stays null, nonzero means true.
 */
package tv.renvalio.android.data;

public final class DataUtils {
    public static Boolean toBoolean(Integer x) {
        return x == null ? null : x != 0;
    }

    public static Integer toInt(Boolean x) {
        return x == null ? null : (x ? 1 : 0);
    }
}
