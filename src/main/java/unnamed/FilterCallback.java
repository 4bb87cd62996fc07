package unnamed;

/**
 * Receives the choice made in a filter or sort dialog.
 */
public interface FilterCallback {
    void onFilterApplied(Object filter);
}
