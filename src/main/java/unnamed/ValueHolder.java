package unnamed;

import androidx.lifecycle.ViewModel;

/**
 * Activity-scoped holder of the session list's filter, so the filter outlives the fragment's view.
 */
public class ValueHolder extends ViewModel {
    private SessionFilter value;

    public SessionFilter getValue() {
        return value;
    }

    public void setValue(SessionFilter value) {
        this.value = value;
    }
}
