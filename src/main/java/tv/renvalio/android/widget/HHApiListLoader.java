/*
 * Keeps the items loaded so far and hands the whole list to the adapter after each page. The
 * constructor's scroll listener calls load() when the last row comes into view. load() starts the
 * api through NetworkMgr, and onApiCallFinished appends the page, moves the api's offset on and
 * decides whether more pages remain. Three flags keep the order: nothing is asked before init(),
 * only one page is in flight at a time, and after the last page nothing more is asked until init()
 * or reload().
 */
package tv.renvalio.android.widget;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.renvalio.peterson.api.AbsListApi;
import tv.renvalio.peterson.api.ApiCallResponse;
import tv.renvalio.peterson.network.NetworkMgr;

/**
 * Pages a list api into an adapter: init() asks for the first page, and each later page is asked
 * for when the end of the list comes into view (or by load()). The adapter gets the whole list
 * loaded so far (and shows it). The loader must be registered with NetworkMgr to get its answers.
 */
public class HHApiListLoader<Data> implements NetworkMgr.OnApiCallFinishedListener {
    public interface OnLoadListener {
        void onStartLoading();

        void onLoadingSucceeded();

        void onLoadingFailed();

        /** No more pages: a short page, the adapter asked to stop, or the one page of load-once. */
        void onLoadingFinished();
    }

    private final IHHListAdapter<Data> adapter;
    private final AbsListApi<Data> api;
    private OnLoadListener onLoadListener;
    private boolean loadOnce = false;
    private boolean started = false;
    /**
     * True from startSync until the matching answer. It keeps repeated scroll callbacks from
     * asking for the same page twice.
     */
    private boolean loading = false;
    private boolean finished = false;
    private List<Data> data = new ArrayList<Data>();

    public HHApiListLoader(IHHListAdapter<Data> adapter, AbsListView listView, AbsListApi<Data> api) {
        this.adapter = adapter;
        this.api = api;
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 rows with 8 visible from row 12 gives 12 + 8 = 20 >= 20, so load. An
                // empty list never fires this, so the first page has to come from init().
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    load();
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public HHApiListLoader<Data> setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
        return this;
    }

    /**
     * When set, the first successful page also ends loading.
     */
    public void setLoadOnce(boolean loadOnce) {
        this.loadOnce = loadOnce;
    }

    /** Starts with the first page. */
    public void init() {
        started = true;
        // A fresh list and offset 0 make the next answer the first page. loading and finished are
        // cleared so the load() below always starts the request.
        data = new ArrayList<Data>();
        finished = false;
        loading = false;
        api.setOffset(0);
        load();
    }

    /** Asks for the next page; nothing before init(), while a page is on its way or when all is loaded. */
    public void load() {
        if (!started || loading || finished) return;
        loading = true;
        // The listener hears of the start before the request goes out.
        if (onLoadListener != null) onLoadListener.onStartLoading();
        NetworkMgr.getInstance().startSync(api);
    }

    /** Empties the adapter and starts again from the first page. */
    public void reload() {
        // Empties the adapter at once so the old rows are gone while the first page loads; init()
        // alone would keep them until its answer.
        adapter.setListData(new ArrayList<Data>());
        init();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onApiCallFinished(ApiCallResponse<?> response) {
        // Drops answers for other apis and answers that arrive while no page was asked for.
        if (response.getApi() != api || !loading) return;
        loading = false;
        // A failure clears loading but not finished, so the next scroll to the end asks again for
        // the same offset.
        if (!response.isSucceeded()) {
            if (onLoadListener != null) onLoadListener.onLoadingFailed();
            return;
        }
        // The api is an AbsListApi<Data>, so its data is a Data[] or null.
        Data[] page = (Data[]) response.getData();
        int count = page == null ? 0 : page.length;
        if (count > 0) data.addAll(Arrays.asList(page));
        // The offset moves on by the items received: offset 20 with 7 items becomes 27.
        api.setOffset(api.getOffset() + count);
        boolean stop = adapter.setListData(data);
        if (onLoadListener != null) onLoadListener.onLoadingSucceeded();
        // A short page ends the list: with limit 10, a page of 7 gives 7 < 10. A full page of 10
        // makes one more request, and an empty or null answer to it (0 < 10) ends the list then.
        if (stop || loadOnce || count < api.getLimit()) {
            finished = true;
            if (onLoadListener != null) onLoadListener.onLoadingFinished();
        }
    }
}
