/*
 * Base for one call of the server's API, generic in its result type. It is Serializable, as is
 * ApiCallResponse.
 */
package tv.renvalio.peterson.api;

import android.content.Context;

import java.io.Serializable;

/**
 * One call of the server's API. call() runs the request on the caller's thread; NetworkMgr runs it
 * off the main thread.
 */
public abstract class AbsApi<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract ApiCallResponse<T> call(Context context);
}
