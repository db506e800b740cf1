/*
 * A checked exception that carries only a message.
 */
package tv.renvalio.hhdownloadmanager.error;

/**
 * A download that cannot go on; the subclasses name the reason (status 2, 3 or 4 of HHDownloadTaskInfo).
 */
public class DownloadException extends Exception {
  private static final long serialVersionUID = 1L;

  public DownloadException(String detailMessage) {
    super(detailMessage);
  }
}
