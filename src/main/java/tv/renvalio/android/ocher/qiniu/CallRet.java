/*
 * Callback that receives either the response bytes or the exception of a failed call.
 */
package tv.renvalio.android.ocher.qiniu;

public abstract class CallRet {
    public abstract void onSuccess( byte[] data );

    public void onSuccess() {
    }

    public abstract void onFailure( Exception e );
}
