/*
 * Builds a new CallHistoryPagingSource for the stored type and filter each time the paging library
 * asks for one. It posts each source to a LiveData so the view model can reach the current one to
 * read its status or invalidate it.
 */
package app.history;

import androidx.lifecycle.MutableLiveData;

import androidx.paging.DataSource;

import com.welvonor.android.database.CallHistoryModel;

public final class CallHistoryDataSourceFactory extends DataSource.Factory<Integer, CallHistoryModel> {

    private final String filter;
    
    private final String type;
    
    private final MutableLiveData<CallHistoryPagingSource> sourceLiveData;
    
    public CallHistoryDataSourceFactory(String type, String filter) {
        super();
        this.type = type;
        this.filter = filter;
        this.sourceLiveData = new MutableLiveData<>();
    }

    @Override
    public DataSource<Integer, CallHistoryModel> create() {
        // A fresh source is built on every call, and the posting below uses postValue, which any
        // thread may call, so create need not run on the main thread.
        CallHistoryPagingSource source = new CallHistoryPagingSource(type, filter);
        // publish the newly created source
        sourceLiveData.postValue(source);
        return source;
    }

    public final MutableLiveData<CallHistoryPagingSource> getSourceLiveData() {
        return sourceLiveData;
    }
}
