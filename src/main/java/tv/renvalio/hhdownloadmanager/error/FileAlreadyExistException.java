/*
 * A DownloadException whose only constructor passes a detail message to its parent.
 */
package tv.renvalio.hhdownloadmanager.error;

public class FileAlreadyExistException extends DownloadException {
  private static final long serialVersionUID = 1L;

  public FileAlreadyExistException(String detailMessage) {
    super(detailMessage);
  }
}
