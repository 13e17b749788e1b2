package app.history

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.language.PresentationCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppInfo
import app.support.AppLogger
import app.support.JsonHelper
import app.support.AppConfig.LoadState
import com.google.gson.reflect.TypeToken
import com.welvonor.android.apiResponses.ListResponse
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.PresentationModel
import net.openid.appauth.AuthorizationService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Paging source that loads presentations page by page from the backend, keyed by page number
 * starting at 1. Each load marks networkState as loading, fetches an ID token, calls
 * getPresentations, passes the converted items to the paging callback, stores them in
 * PresentationCache, then marks the state as done or error.
 */
class PresentationDataSource : PageKeyedDataSource<Int, PresentationModel>() {

    private val tag = PresentationDataSource::class.java.simpleName
    /**
     * Used as the page number of the initial request, so the first next key handed to the pager is
     * pageSize + 1, which is 2.
     */
    private val pageSize = 1
    private var authService: AuthorizationService
    var networkState: MutableLiveData<LoadState> = MutableLiveData()
        private set

    init {
        authService = AuthorizationService(WelvonorApplication.instance)
        // The authorization service belongs to this source and is disposed once the source is
        // invalidated, so a new source (and service) is needed after every invalidation.
        addInvalidatedCallback { authService.dispose() }
    }

    private fun updateState(state: LoadState) {
        // postValue is used because the calls come from network callback threads; observers
        // receive the value later on the main thread, and quick successive posts may collapse into
        // the last one.
        this.networkState.postValue(state)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, PresentationModel>) {
        updateState(LoadState.LOADING)
        // The token is obtained asynchronously for every page, and the Retrofit client is built
        // with it inside the callback, so no request is sent before a token arrives.
        AppInfo.instance.requestIdToken(authService) { s ->
            val request = ApiServiceFactory.createAuthenticatedRetrofit(s).create<BackendApi>(BackendApi::class.java)
            // params.key is the page number to fetch and requestedLoadSize is the number of items
            // asked for on that page.
            val call = request.getPresentations(params.key, params.requestedLoadSize, true)
            call.enqueue(object : Callback<ListResponse<PresentationResponse>> {
                override fun onFailure(call: Call<ListResponse<PresentationResponse>>, t: Throwable) {
                    AppLogger.instance.logError(tag, "loadAfter() :: Failed to get response from server")
                    call.cancel()
                    updateState(LoadState.ERROR)
                }

                override fun onResponse(call: Call<ListResponse<PresentationResponse>>, response: Response<ListResponse<PresentationResponse>>) {
                    val body = response.body()
                    if (body != null) {
                        // The entities are serialised to JSON and parsed back with a TypeToken so
                        // they come out as a typed list of PresentationResponse.
                        val entitiesJson = JsonHelper.create().toJson(body.entities)
                        val type = object : TypeToken<ArrayList<PresentationResponse>>(){}.type
                        val listItems = JsonHelper.create().fromJsonList<PresentationResponse>(entitiesJson, type) as List<PresentationResponse>
                        val items = PresentationResponse().toResponse(listItems)
                        if (items != null) {
                            // Counts items loaded so far, assuming each earlier page held
                            // requestedLoadSize items; for example key 3, size 20 and 15 items
                            // gives 2 * 20 + 15 = 55.
                            val totalSize = ((params.key - 1) * params.requestedLoadSize) + items.count()
                            // With 55 loaded and body.count 60 the next key is 4; once the total
                            // reaches body.count the key is null and the pager stops loading
                            // forward.
                            callback.onResult(items, if (totalSize < body.count) params.key + 1 else null)
                            // The cache is updated after the page has been handed to the pager.
                            PresentationCache.instance.upsertAll(items)
                        }
                        updateState(LoadState.DONE)
                    } else {
                        updateState(LoadState.ERROR)
                    }
                }
            })
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, PresentationModel>) {
        updateState(LoadState.LOADING)
        AppInfo.instance.requestIdToken(authService) { s ->
            val request = ApiServiceFactory.createAuthenticatedRetrofit(s).create<BackendApi>(BackendApi::class.java)
            val call = request.getPresentations(params.key, params.requestedLoadSize, true)
            call.enqueue(object : Callback<ListResponse<PresentationResponse>> {
                override fun onFailure(call: Call<ListResponse<PresentationResponse>>, t: Throwable) {
                    AppLogger.instance.logError(tag, "loadBefore() :: Failed to get response from server")
                    call.cancel()
                    updateState(LoadState.ERROR)
                }

                override fun onResponse(call: Call<ListResponse<PresentationResponse>>, response: Response<ListResponse<PresentationResponse>>) {
                    // Page 1 has nothing before it, so key 1 yields null and ends backward
                    // loading; key 3 yields 2.
                    val key = if (params.key > 1) params.key - 1 else null
                    if (response.body() != null) {
                        val entitiesJson = JsonHelper.create().toJson(response.body()?.entities)
                        val type = object : TypeToken<ArrayList<PresentationResponse>>(){}.type
                        val listItems = JsonHelper.create().fromJsonList<PresentationResponse>(entitiesJson, type) as List<PresentationResponse>
                        val items = PresentationResponse().toResponse(listItems)
                        // The converted list is cast to MutableList<PresentationModel> here
                        // without the null check made in the other two loads.
                        callback.onResult(items as MutableList<PresentationModel>, key)
                        PresentationCache.instance.upsertAll(items)
                        updateState(LoadState.DONE)
                    } else {
                        updateState(LoadState.ERROR)
                    }
                }
            })
        }
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, PresentationModel>) {
        updateState(LoadState.LOADING)
        AppInfo.instance.requestIdToken(authService) { s ->
            val request = ApiServiceFactory.createAuthenticatedRetrofit(s).create<BackendApi>(BackendApi::class.java)
            // The first page is always requested as page 1, whatever key the pager might supply.
            val call = request.getPresentations(pageSize, params.requestedLoadSize, true)
            call.enqueue(object : Callback<ListResponse<PresentationResponse>> {
                override fun onFailure(call: Call<ListResponse<PresentationResponse>>, t: Throwable) {
                    AppLogger.instance.logError(tag, "loadInitial() :: Failed to get response from server")
                    call.cancel()
                    updateState(LoadState.ERROR)
                }

                override fun onResponse(call: Call<ListResponse<PresentationResponse>>, response: Response<ListResponse<PresentationResponse>>) {
                    val body = response.body()
                    if (body != null) {
                        val entitiesJson = JsonHelper.create().toJson(body.entities)
                        val type = object : TypeToken<ArrayList<PresentationResponse>>(){}.type
                        val listItems = JsonHelper.create().fromJsonList<PresentationResponse>(entitiesJson, type) as List<PresentationResponse>
                        val items = PresentationResponse().toResponse(listItems)
                        if (items != null) {
                            // No previous key is given because page 1 is the start; for example 20
                            // items with body.count 45 gives next key 2, while 45 items with count
                            // 45 gives null.
                            callback.onResult(items as MutableList<PresentationModel>, null, if ((items.count() < body.count)) pageSize + 1 else null)
                            PresentationCache.instance.upsertAll(items)
                        }
                        updateState(LoadState.DONE)
                    } else {
                        updateState(LoadState.ERROR)
                    }
                }
            })
        }
    }
}
