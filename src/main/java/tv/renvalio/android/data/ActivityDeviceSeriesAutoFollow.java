/*
 * Auto-follow activity whose owner is typed as a Device and whose related object is a Series, each
 * stored and returned as given.
 */
package tv.renvalio.android.data;

public class ActivityDeviceSeriesAutoFollow extends Activity {
	private static final long serialVersionUID = 1L;
	private Device ownerObjcet;
	private Series relatedObject;
	public Device getOwnerObjcet() {
		return ownerObjcet;
	}
	public Series getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(Device ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(Series relatedObject) {
		this.relatedObject = relatedObject;
	}
}
