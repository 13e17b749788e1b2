/*
 * Shared arity-one Kotlin function object that maps a call-history paging source to that source's
 * status LiveData. The view model passes it to Transformations.switchMap so the load state follows
 * whichever source is current.
 */
package app.history;

import androidx.lifecycle.LiveData;

import app.support.AppConfig;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class CallHistoryLoadStateMapper extends Lambda<LiveData<AppConfig.LoadState>> implements Function1<CallHistoryPagingSource, LiveData<AppConfig.LoadState>> {
    public static final CallHistoryLoadStateMapper INSTANCE = new CallHistoryLoadStateMapper();

    CallHistoryLoadStateMapper() {
        super(1);
    }

    @Override
    public final LiveData<AppConfig.LoadState> invoke(CallHistoryPagingSource sourcePresentation) {
        return sourcePresentation.getStatusLiveData();
    }
}
