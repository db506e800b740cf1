/*
 * Event value with a fixed code plus an optional payload that the sender may attach after
 * construction.
 */
package tv.renvalio.android.ocher.view.seriesview;

/**
 * What happened in an item of a series page. Codes: 0 a video was played (object: its id),
 * 1 show all topics, 2 image topics, 3 video topics.
 */
public class SeriesViewItemEvent {
	private final int code;
	/**
	 * Null unless setObject has been called.
	 */
	private Object object;

	public SeriesViewItemEvent(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
