/*
 * Holds one URL pattern string with two flags, handleBackward and needSecret, as a serializable
 * bean; the class stores them without matching or interpreting the pattern.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class UrlPattern implements Serializable {
  private static final long serialVersionUID = 1L;
  private String pattern;
  /**
   * Both flags default to false until their setters run.
   */
  private boolean handleBackward;
  private boolean needSecret;

  public UrlPattern() {
  }

  public String getPattern() {
    return pattern;
  }

  public boolean isHandleBackward() {
    return handleBackward;
  }

  public boolean isNeedSecret() {
    return needSecret;
  }

  public void setHandleBackward(boolean handleBackward) {
    this.handleBackward = handleBackward;
  }

  public void setNeedSecret(boolean needSecret) {
    this.needSecret = needSecret;
  }

  public void setPattern(String pattern) {
    this.pattern = pattern;
  }
}
