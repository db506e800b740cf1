/*
 * Tag vote activity pairing a Device owner with a SeriesTag related object, both plain fields on
 * top of those inherited from Activity.
 */
package tv.renvalio.android.data;

public class ActivityDeviceSeriesTagVote extends Activity {
	private static final long serialVersionUID = 1L;
	private Device ownerObjcet;
	private SeriesTag relatedObject;
	public Device getOwnerObjcet() {
		return ownerObjcet;
	}
	public SeriesTag getRelatedObject() {
		return relatedObject;
	}
	public void setOwnerObjcet(Device ownerObjcet) {
		this.ownerObjcet = ownerObjcet;
	}
	public void setRelatedObject(SeriesTag relatedObject) {
		this.relatedObject = relatedObject;
	}
}
