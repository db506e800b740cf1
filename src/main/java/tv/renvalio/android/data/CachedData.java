/*
 * Wraps any object with an updatedAt stamp and persists the wrapper as the value of a Setting
 * under a cache key through DataMgr.
 */
package tv.renvalio.android.data;

import java.io.Serializable;

public class CachedData implements Serializable {

	private static final long serialVersionUID = 2L;
	
	/**
	 * Returns null when no setting exists for the key, when its value is null, or when the value
	 * is not a CachedData.
	 */
	public static CachedData readFromDatabase(String cacheKey) {
		CachedData cd = null;
		Setting setting = DataMgr.getInstance().getSetting(cacheKey);
		if (setting != null && setting.getValue() != null && setting.getValue() instanceof CachedData) {
			cd = (CachedData) setting.getValue();
		}
		return cd;
	}
	
	private Object data;
	private long updatedAt;
	
	public Object getData() {
		return data;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public void save(DataMgr dataMgr, String cacheKey) {
		dataMgr.updateSetting(new Setting(cacheKey, this));
	}
	
	public void setData(Object data) {
		this.data = data;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}
	
}
