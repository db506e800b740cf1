/*
 * Declares no fields of its own beyond its serial version.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

/**
 * The images of a topic's related series.
 */
public class SeriesImgs implements Serializable {
	private static final long serialVersionUID = 1L;
}
