package app.enums;

/**
 * Why a page of call history is loaded: the screen opening, a swipe to refresh, or a scroll to
 * the end of the list (the next page).
 */
public enum LoadType {
    ONLAND,
    ONSWIPE,
    ONSCROLL
}
