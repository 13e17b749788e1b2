/*
 * Shared arity-one Kotlin function object that maps a presentation data source to that source's
 * network-state LiveData. The view model's switchMap uses it so the load state always tracks the
 * newest source.
 */
package app.history;

import androidx.lifecycle.LiveData;

import app.support.AppConfig;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

final class PresentationModelLoadStateMapper extends Lambda<LiveData<AppConfig.LoadState>> implements Function1<PresentationDataSource, LiveData<AppConfig.LoadState>> {

    public static final PresentationModelLoadStateMapper INSTANCE = new PresentationModelLoadStateMapper();

    PresentationModelLoadStateMapper() {
        super(1);
    }

    @Override
    public final LiveData<AppConfig.LoadState> invoke(PresentationDataSource sourcePresentation) {
        return sourcePresentation.getNetworkState();
    }
}
