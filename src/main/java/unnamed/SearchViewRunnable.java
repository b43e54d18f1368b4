/*
 * Packages one of five SearchView actions as a Runnable so it can be posted or scheduled; kind,
 * fixed at construction, chooses the action run performs on the captured view.
 */
package unnamed;

import com.google.android.material.search.SearchView;

public final class SearchViewRunnable implements Runnable {
    public final SearchView searchView;
    public final int kind;

    public SearchViewRunnable(SearchView searchView, int i) {
        this.kind = i;
        this.searchView = searchView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 2 call static SearchView helpers, 3 shows the view, and every other value,
        // negatives included, requests focus.
        switch (this.kind) {
            case 0:
                SearchView.h(this.searchView);
                break;
            case 1:
                SearchView.g(this.searchView);
                break;
            case 2:
                SearchView.k(this.searchView);
                break;
            case 3:
                this.searchView.show();
                break;
            default:
                this.searchView.requestFocusAndShowKeyboardIfNeeded();
                break;
        }
    }
}
