/*
 * Loads call history from the backend page by page for the Android paging library, keyed by
 * 1-based page numbers. Each load method reports LOADING, gets an access token from AppInfo
 * through the shared AuthorizationService, and enqueues a getTranscripts call for one page with
 * the same type and filter. On a response with a body it passes the rows to the paging callback,
 * stores them in CallCache and reports DONE; a missing body or a failed call reports ERROR through
 * statusLiveData instead. The three methods differ in which page they request and how they pick
 * neighbouring page keys.
 */
package app.history

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.language.CallCache
import app.network.ApiServiceFactory
import app.network.BackendApi
import app.support.AppConfig
import app.support.AppInfo
import app.support.AppLogger
import app.support.JsonHelper
import com.google.gson.reflect.TypeToken
import com.welvonor.android.apiResponses.ListResponse
import com.welvonor.android.application.WelvonorApplication
import com.welvonor.android.database.CallHistoryModel
import net.openid.appauth.AuthorizationService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallHistoryPagingSource(val type: String, val filter: String?) : PageKeyedDataSource<Int, CallHistoryModel>() {

    private val firstPage = 1
    private val tag = CallHistoryPagingSource::class.java.simpleName
    /**
     * One AuthorizationService serves every load of this source and is disposed when the source is
     * invalidated; an invalidated data source is not reused, so a replacement source creates its
     * own.
     */
    private var authService = AuthorizationService(WelvonorApplication.instance)

    init {
        addInvalidatedCallback { authService.dispose() }
    }

    /**
     * Observers see LOADING, DONE or ERROR for the latest load; because postValue is used, a quick
     * LOADING followed by DONE may reach them as DONE alone.
     */
    var statusLiveData = MutableLiveData<AppConfig.LoadState>()
        private set

    private fun setStatus(status: AppConfig.LoadState) {
        // Loads start on the paging fetch thread, so the status is posted to the main thread.
        statusLiveData.postValue(status)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, CallHistoryModel>) {

        setStatus(AppConfig.LoadState.LOADING)

        AppInfo.requestIdToken(authService) { accessToken ->

            val api = ApiServiceFactory.createAuthenticatedRetrofit(accessToken).create(BackendApi::class.java)

            // The first load always asks for page 1 with requestedLoadSize rows.
            val call = api.getTranscripts(type, filter, firstPage, params.requestedLoadSize)

            call.enqueue(object : Callback<ListResponse<CallHistoryModel>> {

                override fun onResponse(call: Call<ListResponse<CallHistoryModel>>, response: Response<ListResponse<CallHistoryModel>>) {

                    val body = response.body()

                    // Retrofit gives no body for non-2xx responses, so HTTP errors land in the
                    // else branch and no page is passed to callback.
                    if (body != null) {

                        // getting jsonHelper instance
                        val jsonHelper = JsonHelper.create()

                        // convert model to json
                        val data: String = jsonHelper.toJson(body.entities)

                        // convert json to list
                        val typeList = object : TypeToken<ArrayList<CallHistoryModel?>?>() {}.type
                        // The entities are written to JSON and read back through JsonHelper as a
                        // list of CallHistoryModel, and that list is what both the paging callback
                        // and CallCache receive.
                        val data1 = JsonHelper.create().fromJsonList<CallHistoryModel>(data, typeList) as MutableList<CallHistoryModel>

                        // Page 1 has no previous key; next key 2 is given while fewer rows than
                        // body.count have arrived, e.g. 20 of 65 rows gives key 2, while 65 of 65
                        // gives null and ends the list.
                        callback.onResult(data1, null, if (data1.size < body.count) firstPage + 1 else null)

                        // Add the pagination results to the call history cache
                        CallCache.addAllCallHistory(data1)

                        setStatus(AppConfig.LoadState.DONE)

                    } else {
                        setStatus(AppConfig.LoadState.ERROR)
                        AppLogger.logDebug(tag, "loadInitial() :: failed to send status")
                    }
                }

                override fun onFailure(call: Call<ListResponse<CallHistoryModel>>, t: Throwable) {
                    AppLogger.logDebug(tag, "loadInitial() :: Failed to get response from server")
                    call.cancel()
                    setStatus(AppConfig.LoadState.ERROR)
                }
            })
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, CallHistoryModel>) {

        setStatus(AppConfig.LoadState.LOADING)

        AppInfo.requestIdToken(authService) { accessToken ->

            val api = ApiServiceFactory.createAuthenticatedRetrofit(accessToken).create(BackendApi::class.java)

            val call = api.getTranscripts(type, filter, params.key, params.requestedLoadSize)

            call.enqueue(object : Callback<ListResponse<CallHistoryModel>?> {

                override fun onResponse(
                    call: Call<ListResponse<CallHistoryModel>?>,
                    response: Response<ListResponse<CallHistoryModel>?>,
                ) {

                    val body = response.body()

                    if (body != null) {

                        // getting jsonHelper instance
                        val jsonHelper = JsonHelper.create()

                        // convert model to json
                        val data: String = jsonHelper.toJson(body.entities)

                        // convert json to list
                        val typeList = object : TypeToken<ArrayList<CallHistoryModel>?>() {}.type
                        // Kotlin nullability marks in a type token do not reach the Java type, so
                        // this token and those in the other two loads all describe
                        // ArrayList<CallHistoryModel>.
                        val data1 = JsonHelper.create().fromJsonList<CallHistoryModel>(data, typeList) as MutableList<CallHistoryModel>

                        // Walking backwards, page 3 yields previous key 2 and page 1 yields null,
                        // which stops further loadBefore calls.
                        callback.onResult(data1, if (params.key > 1) params.key - 1 else null)

                        // Add the pagination results to the call history cache
                        CallCache.addAllCallHistory(data1)

                        setStatus(AppConfig.LoadState.DONE)

                    } else {

                        setStatus(AppConfig.LoadState.ERROR)
                        AppLogger.logDebug(tag, "loadBefore() :: failed to send status")
                    }
                }

                override fun onFailure(call: Call<ListResponse<CallHistoryModel>?>, t: Throwable) {
                    AppLogger.logError(tag, "loadBefore() :: Failed to get response from server")
                    call.cancel()
                    setStatus(AppConfig.LoadState.ERROR)
                }
            })
        }
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, CallHistoryModel>) {

        setStatus(AppConfig.LoadState.LOADING)

        AppInfo.requestIdToken(authService) { accessToken ->

            val api = ApiServiceFactory.createAuthenticatedRetrofit(accessToken).create(BackendApi::class.java)

            // params.key is the page number handed out as next key by loadInitial or by the
            // previous loadAfter.
            val call = api.getTranscripts(type, filter, params.key, params.requestedLoadSize)

            call.enqueue(object : Callback<ListResponse<CallHistoryModel>?> {

                override fun onResponse(
                    call: Call<ListResponse<CallHistoryModel>?>,
                    response: Response<ListResponse<CallHistoryModel>?>,
                ) {

                    val body = response.body()

                    if (body != null) {

                        // getting jsonHelper instance
                        val jsonHelper = JsonHelper.create()

                        // convert model to json
                        val data: String = jsonHelper.toJson(body.entities)

                        // convert json to list
                        val typeList = object : TypeToken<ArrayList<CallHistoryModel?>?>() {}.type
                        val data1 = JsonHelper.create().fromJsonList<CallHistoryModel>(data, typeList) as MutableList<CallHistoryModel>

                        // Rows seen so far are counted as key-1 full pages of requestedLoadSize
                        // plus this page: with size 20 and count 65, key 3 returning 20 rows gives
                        // 60 < 65, so key 4 follows, and key 4 returning 5 rows gives 65, so null
                        // ends the list.
                        callback.onResult(data1, if ((params.key - 1) * params.requestedLoadSize + data1.size < body.count) params.key + 1 else null)

                        // Add the pagination results to the call history cache
                        CallCache.addAllCallHistory(data1)

                        setStatus(AppConfig.LoadState.DONE)

                    } else {
                        setStatus(AppConfig.LoadState.ERROR)
                        AppLogger.logDebug(tag, "loadAfter() :: failed to send status")
                    }
                }

                override fun onFailure(call: Call<ListResponse<CallHistoryModel>?>, t: Throwable) {
                    AppLogger.logError(tag, "loadAfter() :: Failed to get response from server")
                    call.cancel()
                    setStatus(AppConfig.LoadState.ERROR)
                }
            })
        }
    }
}
