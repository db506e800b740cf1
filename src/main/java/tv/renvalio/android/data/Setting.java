/*
 * Represents one row of the settings table, a name paired with an arbitrary value, together with
 * the table's schema and provider URI. It also defines the key names used as the name column
 * throughout the app. fromCursor builds a Setting from a query row, and toContentValues and
 * toUpdateContentValues produce the columns for insert and update. The typed getters read the
 * value without casting errors by returning null on a type mismatch.
 */
package tv.renvalio.android.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Setting extends Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String _NAME = "name";
    public static final String _VALUE = "value";
    /**
     * The table's two columns; COLUMNS_TYPE below pairs with this array by position.
     */
    public static final String[] COLUMNS = {_NAME, _VALUE};
    /**
     * Position 0 types the name column as its text primary key.
     */
    public static final String[] COLUMNS_TYPE = {"TEXT PRIMARY KEY", "BOLB"};
    public static final String TABLE_NAME = "settings";
    /**
     * Address of the settings table under the provider authority. DataMgr queries, inserts,
     * updates and deletes against it.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://tv.renvalio.android.peach.moviekb.data/" + TABLE_NAME);
    public static final String[][] INDEX_COLUMNS = {{_NAME}};

    /**
     * These strings are stored in the _NAME column as keys; DataMgr looks rows up by exact match
     * on them.
     */
    public static final String DOWNLOAD_APK_ID = "Apk.Id";
    public static final String NAME_DEVICE = "Device";
    public static final String NAME_USER = "User";
    public static final String NAME_FIRST_STARTED = "FirstStarted";
    public static final String NAME_NOTIFICATION_GETUI_CLIENT_ID = "Notification.Getui.ClientId";
    public static final String NAME_NOTIFICATION_UPDATED_SERIES_LIST = "Notification.UpdatedSeriesList";
    public static final String NAME_NOTIFICATION_UPDATED_AT = "Notification.UpdatedAt";
    public static final String NAME_DEVICE_UPDATED_AT = "Device.UpdatedAt";
    public static final String NAME_HOME_HOME_TAB_ENTRANCEITEMS = "Home.HomeTab.EntranceItems";
    public static final String NAME_HOME_HOME_TAB_FEATURED_MOVIE = "Home.HomeTab.FeaturedMovie";
    public static final String NAME_HOME_HOME_TAB_FEATURED_SERIES = "Home.HomeTab.FeaturedSeries";
    public static final String NAME_VIDEO_PLAYER_PLAY_RECORD = "VideoPlayer.PlayRecord";
    public static final String NAME_VIDEO_CACHE_FOLDER = "cache/";
    public static final String NAME_TOPIC_VOTED = "Topic.Voted";
    public static final String NAME_TOPIC_ACTIVITY_VIEWED_COMMENT_COUNT = "TopicActivity.ViewedCommentCount";
    public static final String NAME_BOARD_VIEWED_TOTAL_COUNT = "Board.Viewed.TotalCount";
    public static final String NAME_SERIES_VIEWED_VIDEO_NUMBER = "Series.Viewed.Video.Number";
    public static final String NAME_DOWNLOAD_FILE = "Download.File";
    public static final String NAME_DOWNLOAD_INFO = "Download.Info";
    public static final String NAME_DOWNLOAD_URLS = "Download.Urls";
    public static final String NAME_DOWNLOAD_PAUSING = "Download.Pausing";
    public static final String NAME_DOWNLOAD_WAITING = "Download.Waiting";
    public static final String NAME_DOWNLOAD_DOWNLOADING = "Download.Downloading";
    public static final String NAME_HOME_SEARCH_TAB_TAG_GROUPS = "Home.SearchTab.TagGroups";
    public static final String NAME_HOME_SEARCH_CONFIG_CATEGORY = "Home.SearchTab.ConfigCategory";
    public static final String NAME_HOME_BOARD_BANNER = "Home.Board.Banner";
    public static final String NAME_HOME_HOME_TAB_SERIES_LIST = "Home.HomeTab.SeriesList";
    public static final String NAME_HOME_HOME_TAB_TAGS = "Home.HomeTab.HuoLists";
    public static final String NAME_HOME_HOME_TAB_VIDEOS = "Home.HomeTab.Episodes";
    public static final String NAME_HOME_HOME_TAB_HOT_IMAGE = "Home.HomeTab.HotImages";
    public static final String NAME_HOME_HOME_TAB_CATEGORY = "Home.HomeTab.Cateogry";
    public static final String NAME_HOME_HOME_TAB_SUGGEST_TAG_CACHE = "HomeActivityListTab.SuggestTagCache";
    public static final String NAME_HOME_HOME_TAB_EUROPE_AMERICA_TAG_CACHE = "HomeActivityListTab.EuropeAmericaTagCache";
    public static final String NAME_HOME_HOME_TAB_KOREA_TAG_CACHE = "HomeActivityListTab.KoreaTagCache";
    public static final String NAME_HOME_HOME_TAB_CHANNEL_FEATURED_SERIESES = "Home.HomeTab.ChannelFeaturedSerieses";
    public static final String NAME_HOME_HOME_TAB_BOTTOM_AD = "HomeActivityListTab.BottomAd";
    public static final String NAME_PAGE_ACTIVITY_URL_PATTERN_CACHE = "PageActivity.UrlPatternCache";
    public static final String NAME_ENABLE_DOWNLOAD = "EnableDownload";
    public static final String NAME_HOME_HOME_TAB_BANNERITEMS = "Home.HomeTab.BannerItems";


    /**
     * Reads both columns by name through DBUtils. The cursor must already sit on a row, as DataMgr
     * ensures with moveToFirst.
     */
    public static Setting fromCursor(Cursor cur) {
        return new Setting(DBUtils.getStringFromCursor(cur, _NAME),
                DBUtils.getObjectFromCursor(cur, _VALUE));
    }

    private String name;
    private Object value;

    /**
     * Leaves both name and value null.
     */
    public Setting() {
        init(null, null);
    }

    public Setting(String name, Object value) {
        init(name, value);
    }

    /**
     * Each typed getter returns null when the value is of another type instead of throwing. For
     * example, a stored Long 5 gives null from getIntValue and 5 from getLongValue.
     */
    public Boolean getBooleanValue() {
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public Integer getIntValue() {
        return value instanceof Integer ? (Integer) value : null;
    }

    public List<?> getListValue() {
        return value instanceof List ? (List<?>) value : null;
    }

    public Long getLongValue() {
        return value instanceof Long ? (Long) value : null;
    }

    public Map<?, ?> getMapValue() {
        return value instanceof Map ? (Map<?, ?>) value : null;
    }

    public String getName() {
        return name;
    }

    public String getStringValue() {
        return value instanceof String ? (String) value : null;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Shared by both constructors so that field setup lives in one place.
     */
    private void init(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object record) {
        this.value = record;
    }

    /**
     * Builds the full row, sized for two columns; DataMgr.updateSetting uses it when no row has
     * this name.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues ret = new ContentValues(2);
        DBUtils.putNotNull(ret, _NAME, this.name);
        DBUtils.putObject(ret, _VALUE, this.value);
        return ret;
    }

    /**
     * Holds only the value. The name identifies the row in the update's where clause, so it is not
     * rewritten.
     */
    @Override
    public ContentValues toUpdateContentValues() {
        ContentValues ret = new ContentValues(1);
        DBUtils.putObject(ret, _VALUE, this.value);
        return ret;
    }
}
