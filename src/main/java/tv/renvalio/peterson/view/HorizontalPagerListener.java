package tv.renvalio.peterson.view;

/**
 * Hears a HorizontalPager: the screen it settled on, and every move of its scroll position.
 */
public interface HorizontalPagerListener {
    /** The pager came to rest on this screen after a swipe or an animated setCurrentScreen. */
    void onScreenSwitch(int currentScreen);

    /** l is the pager's horizontal scroll position across all its screens. */
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
