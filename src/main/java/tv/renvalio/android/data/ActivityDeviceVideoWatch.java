/*
 * Watch activity pairing a Device owner with a Video related object, separate from the
 * watchedLatestVideo field inherited from Activity.
 */
package tv.renvalio.android.data;

public class ActivityDeviceVideoWatch extends Activity {
	private static final long serialVersionUID = 1L;
	private Device ownerObjcet;
	private Video relatedObject;
	public Device getOwnerObjcet() {
		return ownerObjcet;
	}
	public Video getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(Device ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(Video relatedObject) {
		this.relatedObject = relatedObject;
	}
}
