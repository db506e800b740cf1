/*
 * Watch activity pairing a User owner with a Video related object, held apart from the inherited
 * watchedLatestVideo field.
 */
package tv.renvalio.android.data;

public class ActivityUserVideoWatch extends Activity {
	private static final long serialVersionUID = 1L;
	private User ownerObjcet;
	private Video relatedObject;
	public User getOwnerObjcet() {
		return ownerObjcet;
	}
	public Video getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(User ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(Video relatedObject) {
		this.relatedObject = relatedObject;
	}
}
