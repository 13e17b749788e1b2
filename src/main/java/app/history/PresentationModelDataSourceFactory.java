/*
 * Creates a fresh PresentationDataSource each time the paging library requests one and posts it to
 * a LiveData, so the view model can reach the current source for its network state and for
 * invalidation. postValue is used because any thread may call it.
 */
package app.history;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.DataSource;

import com.welvonor.android.database.PresentationModel;

public final class PresentationModelDataSourceFactory extends DataSource.Factory<Integer, PresentationModel> {

    private final MutableLiveData<PresentationDataSource> sourceLiveData = new MutableLiveData<>();

    @Override
    public DataSource<Integer, PresentationModel> create() {
        PresentationDataSource sourcePresentation = new PresentationDataSource();
        // publish the newly created source
        this.sourceLiveData.postValue(sourcePresentation);
        return sourcePresentation;
    }

    public final MutableLiveData<PresentationDataSource> getSourceLiveData() {
        return this.sourceLiveData;
    }
}
