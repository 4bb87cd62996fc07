package unnamed;

/**
 * Receives the option chosen in a sort or filter dialog.
 */
public interface FilterCallback {
    void onFilterApplied(Object filter);
}
