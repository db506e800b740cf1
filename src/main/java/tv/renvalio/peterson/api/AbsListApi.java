/*
 * Adds paging to a call whose result is an array: the offset of the first item and the page size,
 * 10 unless set. HHApiListLoader moves the offset on after each page.
 */
package tv.renvalio.peterson.api;

/**
 * A call that answers one page of a list: limit items from offset.
 */
public abstract class AbsListApi<T> extends AbsApi<T[]> {
    private static final long serialVersionUID = 1L;
    public static final int DEFAULT_LIMIT = 10;

    /**
     * Protected so subclasses can read the paging values directly.
     */
    protected int offset = 0;
    protected int limit = DEFAULT_LIMIT;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
