/*
 * Holds one call's result and never changes after construction. Listeners tell answers apart by
 * comparing getApi() with the api object they started.
 */
package tv.renvalio.peterson.api;

import java.io.Serializable;

/**
 * The result of a call: the api that made it, and its data when it succeeded. A success may carry
 * null data.
 */
public class ApiCallResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AbsApi<T> api;
    private final T data;
    private final boolean succeeded;

    public ApiCallResponse(AbsApi<T> api, T data, boolean succeeded) {
        this.api = api;
        this.data = data;
        this.succeeded = succeeded;
    }

    public AbsApi<T> getApi() {
        return api;
    }

    public T getData() {
        return data;
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
