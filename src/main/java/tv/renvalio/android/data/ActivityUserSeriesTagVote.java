/*
 * Tag vote activity pairing a User owner with a SeriesTag related object, the User-owned
 * counterpart of the Device tag vote class.
 */
package tv.renvalio.android.data;

public class ActivityUserSeriesTagVote extends Activity {
	private static final long serialVersionUID = 1L;
	private User ownerObjcet;
	private SeriesTag relatedObject;
	public User getOwnerObjcet() {
		return ownerObjcet;
	}
	public SeriesTag getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(User ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(SeriesTag relatedObject) {
		this.relatedObject = relatedObject;
	}
}
