/*
 * Turns the raw upload answer into a JSONObject before the subclass sees it.
 */
package tv.renvalio.android.ocher.qiniu;

import org.json.JSONObject;

/**
 * Upload callback that gets the answer as a JSON object.
 */
public abstract class JSONObjectRet extends CallRet {
    public abstract void onSuccess(JSONObject resp);

    @Override
    public void onSuccess(byte[] data) {
        try {
            // Invalid JSON, and any exception thrown by the subclass's own onSuccess, goes to
            // onFailure instead.
            onSuccess(new JSONObject(new String(data, "UTF-8")));
        } catch (Exception e) {
            onFailure(e);
        }
    }
}
