/*
 * Fetches one page of notifications as a Notification array, paged by the offset and limit
 * inherited from AbsListApi. A flag picks between the plain list path and a path that marks the
 * returned unread items as read. The flag starts true, so a caller that wants the plain list must
 * call setNeedMarkAsRead(false) before call.
 */
package tv.renvalio.android.api;

import android.content.Context;

import java.util.TreeMap;

import tv.renvalio.android.data.Notification;
import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.HttpRequest;

public class NotificationIndexApi extends AbsListApi<Notification> {
    private static final long serialVersionUID = 1L;
    private static final String URL_NORMAL = "http://renvalio.in/coral_api/notification";
    private static final String URL_MARK_AS_READ = URL_NORMAL
            + "/get_unread_list_and_mark_as_read";
    public final static int DEFAULT_LIMIT = 20;
    public final static int DEFAULT_OFFSET = 0;
    private boolean needMarkAsRead = true;
    
    public NotificationIndexApi(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }
    
    public NotificationIndexApi() {
        this(DEFAULT_OFFSET, DEFAULT_LIMIT);
    }
    
    public NotificationIndexApi(String keyword, int offset) {
        this(offset, DEFAULT_LIMIT);
    }
    
    @Override
    public ApiCallResponse<Notification[]> call(Context context) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Both paging values are always sent, even at the defaults of offset 0 and limit 20.
        params.put("limit", String.valueOf(this.limit));
        params.put("offset", String.valueOf(this.offset));
        String url = URL_NORMAL;
        // With the flag left at its default of true, the mark-as-read path is used; the base path
        // applies only after the flag is cleared.
        if (isNeedMarkAsRead()) {
            url = URL_MARK_AS_READ;
        }
        url = ApiUtils.getApiUrl(context, url, params);
        HttpRequest request = new HttpRequest(url);
        return ApiUtils.getApiCallResponseByHttpRequest(context, this, request,
                Notification[].class);
    }

    public boolean isNeedMarkAsRead() {
        return needMarkAsRead;
    }

    public void setNeedMarkAsRead(boolean needMarkAsRead) {
        this.needMarkAsRead = needMarkAsRead;
    }

}
