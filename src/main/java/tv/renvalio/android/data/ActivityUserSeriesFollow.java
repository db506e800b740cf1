/*
 * Follow activity pairing a User owner with a Series related object; only these two typed fields
 * are added to Activity.
 */
package tv.renvalio.android.data;

public class ActivityUserSeriesFollow extends Activity {
	private static final long serialVersionUID = 1L;
	private User ownerObjcet;
	private Series relatedObject;
	public User getOwnerObjcet() {
		return ownerObjcet;
	}
	public Series getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(User ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(Series relatedObject) {
		this.relatedObject = relatedObject;
	}
}
