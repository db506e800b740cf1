/*
 * Read-only pairing of a User with the integer score that user holds on the series.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * A user's score on one series.
 */
public class SeriesExpert implements Serializable {
	private static final long serialVersionUID = 1L;
	private User user;
	private int score;

	public User getUser() { return user; }

	public int getScore() { return score; }
}
