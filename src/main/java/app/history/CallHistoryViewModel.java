/*
 * Exposes call-history rows for one type and filter as a paged LiveData, plus the load state of
 * whichever paging source is live. LivePagedListBuilder calls the factory's create for every load
 * cycle. Each new source is posted to the factory's LiveData, which getLoadState follows through
 * switchMap. Calling invalidate ends the current source, so the paged list asks the factory for a
 * fresh one and both streams move on to it.
 */
package app.history;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import app.support.AppConfig;
import app.support.EventBus;
import app.support.AppLogger;

import com.welvonor.android.database.CallHistoryModel;

public final class CallHistoryViewModel extends ViewModel {

    private LiveData<PagedList<CallHistoryModel>> pagedList;
    private LiveData<CallHistoryPagingSource> sourceLiveData;
    private final CallHistoryDataSourceFactory dataSourceFactory;

    public CallHistoryViewModel(String type, String filter) {
        super();
        this.dataSourceFactory = new CallHistoryDataSourceFactory(type, filter);
        this.sourceLiveData = dataSourceFactory.getSourceLiveData();

        // both size settings are 20; placeholders disabled
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(20)
                .setInitialLoadSizeHint(20)
                .setEnablePlaceholders(false)
                .build();

        // The first page asks for 20 rows, and the next page is requested once the reader is
        // within 20 rows of the loaded end.
        pagedList = new LivePagedListBuilder<>(dataSourceFactory, config).build();
    }

    public final LiveData<PagedList<CallHistoryModel>> getPagedList() {
        return pagedList;
    }

    public final LiveData<AppConfig.LoadState> getLoadState() {
        // Each call builds a new switchMap LiveData, so callers should keep observing the one they
        // got rather than calling again.
        LiveData<AppConfig.LoadState> result = Transformations.switchMap(dataSourceFactory.getSourceLiveData(), CallHistoryLoadStateMapper.INSTANCE::invoke);
        return result;
    }

    public final void invalidate() {
        AppLogger.instance.logDebug("CallHistoryModelViewModel", "invalid");
        // This is null until the first posted source has reached the main thread, and in that case
        // only the event below is sent.
        CallHistoryPagingSource value = dataSourceFactory.getSourceLiveData().getValue();
        if (value != null) {
            value.invalidate();
        }
        EventBus.post("invalidateHistoryList");
    }

    public final boolean isEmpty() {
        LiveData<PagedList<CallHistoryModel>> pagedListLiveData = this.pagedList;
        if (pagedListLiveData != null) {
            PagedList pagedList = pagedListLiveData.getValue();
            if (pagedList != null) {
                return pagedList.isEmpty();
            }
        }
        // Having no LiveData, or no list loaded yet, counts as empty.
        return true;
    }
}
