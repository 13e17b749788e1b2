/*
 * Supplies CallHistoryViewModel instances carrying a fixed type and filter to a ViewModelProvider,
 * because that view model takes constructor arguments.
 */
package app.history;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class CallHistoryViewModelFactory implements ViewModelProvider.Factory {
    private final String filter;
    private final String type;

    public CallHistoryViewModelFactory(String type, String filter) {
        this.type = type;
        this.filter = filter;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is not read, and each call returns a new view model cast unchecked to T.
        return (T) new CallHistoryViewModel(this.type, this.filter);
    }
}
