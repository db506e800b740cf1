/*
 * A DownloadException subtype that only forwards a detail message to its parent.
 */
package tv.renvalio.hhdownloadmanager.error;

public class TooManyRedirecException extends DownloadException {
  private static final long serialVersionUID = 1L;

  public TooManyRedirecException(String detailMessage) {
    super(detailMessage);
  }
}
