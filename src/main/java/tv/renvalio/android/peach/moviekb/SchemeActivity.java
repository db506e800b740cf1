/*
 * Forwards an incoming URI to OcherUtils.openUrl, using its "url" query parameter if present and
 * otherwise the whole URI string, then finishes at once without showing anything.
 */
package tv.renvalio.android.peach.moviekb;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import tv.renvalio.android.app.BaseActivity;

public class SchemeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String url = uri.getQueryParameter("url");
        String uriString = uri.toString();
        if (!TextUtils.isEmpty(url)) {
            OcherUtils.openUrl(this, url);
        } else if (!TextUtils.isEmpty(uriString)) {
            OcherUtils.openUrl(this, uriString);
        }
        
        finish();
    }
}
