/*
 * Contract for adapters that accept and expose a typed data list.
 */
package tv.renvalio.android.widget;

import java.util.List;

public interface IHHListAdapter<Data> {

    public boolean setListData(List<Data> list);

    public List<Data> getListData();

}
