package unnamed;

/**
 * Called back with the sort/filter a dialog applied.
 */
public interface FilterCallback {
    void onFilterApplied(Object filter);
}
