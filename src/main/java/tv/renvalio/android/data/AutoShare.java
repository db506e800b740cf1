/*
 * Activity with one extra boolean flag, false until setTencentWeibo is called.
 */
package tv.renvalio.android.data;

public class AutoShare extends Activity {
	private static final long serialVersionUID = 1L;
	private boolean tencentWeibo;

	public boolean isTencentWeibo() { return tencentWeibo; }

	public void setTencentWeibo(boolean tencentWeibo) { this.tencentWeibo = tencentWeibo; }

}
