/*
 * Serves presentation rows as a paged LiveData through a single data source factory, together with
 * the load state of the current source. Every source the paging library creates is posted by the
 * factory, and getLoadState switches to that source's network state. invalidate ends the live
 * source, which makes the paged list build a new one, and it also posts an event naming the
 * presentation list.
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

import com.welvonor.android.database.PresentationModel;

public final class PresentationModelViewModel extends ViewModel {
    private LiveData<PagedList<PresentationModel>> pagedList;
    private LiveData<PresentationDataSource> sourceLiveData;

    private final PresentationModelDataSourceFactory dataSourceFactory = new PresentationModelDataSourceFactory();

    public PresentationModelViewModel() {
        super();
        this.sourceLiveData = dataSourceFactory.getSourceLiveData();

        // both size settings are 20; placeholders disabled
        PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(20)
                .setPrefetchDistance(20)
                .setInitialLoadSizeHint(20)
                .setEnablePlaceholders(false)
                .build();

        // The pages, the prefetch distance and the first load all use 20 rows, and unloaded rows
        // are not shown as null placeholders.
        pagedList = new LivePagedListBuilder<>(dataSourceFactory, config).build();
    }

    public final LiveData<PagedList<PresentationModel>> getPagedList() {
        return this.pagedList;
    }

    public final LiveData<AppConfig.LoadState> getLoadState() {
        // A new switchMap LiveData is returned on each call, so the caller should keep the one it
        // observes.
        LiveData<AppConfig.LoadState> result = Transformations.switchMap(dataSourceFactory.getSourceLiveData(), PresentationModelLoadStateMapper.INSTANCE::invoke);
        return result;
    }

    public final void invalidate() {
        AppLogger.instance.logDebug("PresentationModelViewModel", "invalid");
        // This stays null until a posted source reaches the main thread, and then only the event
        // is posted.
        PresentationDataSource value = this.dataSourceFactory.getSourceLiveData().getValue();
        if (value != null) {
            value.invalidate();
        }
        EventBus.post("invalidatePresentationList");
    }

    public final boolean isEmpty() {
        LiveData<PagedList<PresentationModel>> pagedListLiveData = this.pagedList;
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
