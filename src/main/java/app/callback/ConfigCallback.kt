package app.callback

import com.welvonor.android.database.ConfigModel

/** Result of WelvonorBaseActivity.requestToken: the server configuration, or a failure. */
interface ConfigCallback {
    fun onSuccess(config: ConfigModel)

    fun onError()
}
