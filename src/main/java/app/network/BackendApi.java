/*
 * Declares the HTTP endpoints the app calls, as Retrofit call descriptions that run only when
 * executed or enqueued. Every path starts with a slash, so Retrofit resolves it against the root
 * of whichever base URL the Retrofit instance holds, dropping any base path. Most endpoints add a
 * Cache-Control request header asking that responses not be served from or kept in a cache.
 * Responses come in three shapes: wrapped in DataResults, paged in ListResponse, or bare models,
 * lists or untyped objects.
 */
package app.network;

import com.welvonor.android.apiRequests.AddContactRequest;
import com.welvonor.android.apiRequests.AnalyticLogRequest;
import com.welvonor.android.apiRequests.CallMessageRequest;
import com.welvonor.android.apiRequests.CallStatusRequest;
import com.welvonor.android.apiRequests.FCMTokenRequest;
import com.welvonor.android.apiRequests.LogoutRequest;
import com.welvonor.android.apiRequests.PresentationRequest;
import com.welvonor.android.apiRequests.UserRequest;
import com.welvonor.android.apiRequests.UserUpdateRequest;
import com.welvonor.android.apiResponses.ContactsResponse;
import com.welvonor.android.apiResponses.LanguageInfoResponse;
import com.welvonor.android.apiResponses.ListResponse;
import com.welvonor.android.apiResponses.LogoutResponse;
import com.welvonor.android.apiResponses.PresentationResponse;
import com.welvonor.android.database.Accounts;
import com.welvonor.android.database.CallHistoryModel;
import com.welvonor.android.database.CallStatusModel;
import com.welvonor.android.database.ConfigModel;
import com.welvonor.android.database.Contacts;
import com.welvonor.android.database.User;
import com.welvonor.android.models.DataResults;
import com.welvonor.android.models.Provider;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import java.util.List;

import okhttp3.MultipartBody;

/** Retrofit interface for the backend endpoints. */
public interface BackendApi {

    /**
     * Posts an analytics event; the result type is untyped, so Gson yields maps, lists, strings,
     * numbers or booleans rather than a model.
     */
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @POST("/Welvonor/rest/welvonor/analytics/event")
    Call<DataResults<Object>> logAnalyticsEvent(@Body AnalyticLogRequest request);

    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @POST("/Welvonor/rest/welvonor/call/message")
    Call<DataResults<Object>> postCallMessage(@Body CallMessageRequest request);

    /**
     * Fetches the contact list wrapped in DataResults with no paging parameters, unlike glossaries
     * and accounts below.
     */
    @GET("/Welvonor/rest/welvonor/contact")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<ContactsResponse>> getContacts();

    /**
     * Unlike most endpoints here, sends no Cache-Control header and returns an untyped body.
     */
    @GET("/api/v2/summary.json")
    Call<Object> getSummary();

    /**
     * Page and limit are primitives, so both are always sent; a caller cannot leave them out of
     * the query.
     */
    @GET("/Welvonor/rest/glossaries")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Object>> getGlossaries(
            @Query("page") int page,
            @Query("limit") int limit
    );

    @GET("/Welvonor/rest/accounts")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Accounts>> getAccounts(
            @Query("page") int page,
            @Query("limit") int limit
    );

    /**
     * Update and create return a bare User, not a DataResults wrapper, so callers read the model
     * directly.
     */
    @PUT("/Welvonor/rest/users")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<User> updateUser(@Body UserUpdateRequest request);

    /**
     * Retrofit URL-encodes the id before placing it in the path segment.
     */
    @GET("/Welvonor/rest/users/{welvonorId}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<User> getUser(@Path("welvonorId") String welvonorId);

    @POST("/Welvonor/rest/users")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<User> createUser(@Body UserRequest request);

    /**
     * Returns the language list as a bare response, not wrapped in DataResults.
     */
    @GET("/language-config/languages.json")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<LanguageInfoResponse> getLanguages();

    /**
     * Posts a call status change and gets back the resulting CallStatusModel inside DataResults.
     */
    @POST("/Welvonor/rest/welvonor/call/status")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<CallStatusModel>> postCallStatus(@Body CallStatusRequest request);

    /**
     * Deletion and addition both answer with a Contacts model wrapped in DataResults.
     */
    @DELETE("/Welvonor/rest/welvonor/contact/{contactId}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Contacts>> deleteContact(@Path("contactId") String contactId);

    @POST("/Welvonor/rest/welvonor/contact")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Contacts>> addContact(@Body AddContactRequest request);

    /**
     * Multipart upload: the unnamed part is allowed because its type is MultipartBody.Part, which
     * carries its own name and content headers; the filename goes in the path and deviceId in the
     * query.
     */
    @POST("/Welvonor/rest/welvonor/user/upload/logs/{filename}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @Multipart
    Call<DataResults<Object>> uploadLogs(
            @Part MultipartBody.Part file,
            @Path("filename") String filename,
            @Query("deviceId") String deviceId
    );

    /**
     * Sends the logout body to the backend; this is separate from the realm logout at the end of
     * this interface.
     */
    @POST("/Welvonor/rest/welvonor/user/logout")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<LogoutResponse>> logout(@Body LogoutRequest request);

    /**
     * Registers the FCM token carried in the request body.
     */
    @POST("/Welvonor/rest/welvonor/user/token")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Object>> postFcmToken(@Body FCMTokenRequest request);

    /**
     * Deletes one call-history entry by id; the response body is untyped.
     */
    @DELETE("/Welvonor/rest/welvonor/call/deletehistory/{id}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<Object>> deleteCallHistory(@Path("id") String id);

    /**
     * Fetches the backend config as a ConfigModel inside DataResults.
     */
    @GET("/Welvonor/rest/welvonor/meta/config")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<DataResults<ConfigModel>> getConfig();

    /**
     * Creation and update share PresentationRequest as the body; update also names the
     * presentation by id in the path.
     */
    @POST("/Welvonor/rest/presentations")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<PresentationResponse> createPresentation(@Body PresentationRequest presentationRequest);

    /**
     * The host passcode travels as the X-Welvonor-Passcode header; Retrofit skips a header whose
     * value is null, so a null passcode sends the request without it.
     */
    @GET("/Welvonor/rest/presentations/{presentationCode}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<PresentationResponse> getPresentationByCode(
            @Path("presentationCode") String presentationCode, @Header("X-Welvonor-Passcode") String hostCode
    );

    /**
     * Looks up by code alone with no passcode header, the joinable counterpart of the lookup
     * above.
     */
    @GET("/Welvonor/rest/presentations/joinable/{presentationCode}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<PresentationResponse> getJoinablePresentation(@Path("presentationCode") String presentationCode);

    @PUT("/Welvonor/rest/presentations/{presentationID}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<PresentationResponse> updatePresentation(
            @Path("presentationID") String id,
            @Body PresentationRequest presentationRequest
    );

    /**
     * Delete returns a PresentationResponse rather than an empty or wrapped body.
     */
    @DELETE("/Welvonor/rest/presentations/{presentationID}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<PresentationResponse> deletePresentation(@Path("presentationID") String id);

    /**
     * Paged transcript list; the email argument is sent as the callee query, null string values
     * are dropped from the query, and page and limit are always present.
     */
    @GET("/Welvonor/rest/transcripts")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<ListResponse<CallHistoryModel>> getTranscripts(
            @Query("type") String type,
            @Query("callee") String email,
            @Query("page") int page,
            @Query("limit") int limit
    );

    /**
     * Returns transcript content as an untyped Gson object.
     */
    @GET("/Welvonor/rest/transcripts/content/{id}")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<Object> getTranscriptContent(@Path("id") String id);


    /**
     * pendingOnly is a primitive boolean, so it is always sent as true or false.
     */
    @GET("/Welvonor/rest/presentations")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<ListResponse<PresentationResponse>> getPresentations(
            @Query("page") int page,
            @Query("limit") int limit,
            @Query("pendingOnly") boolean pendingOnly
    );

    /**
     * Searches realms by the search query and returns a bare list of Provider, not a wrapper; a
     * null search omits the parameter.
     */
    @GET("/Welvonor/rest/realms")
    @Headers(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    Call<List<Provider>> searchRealms(@Query("search") String search);

    /**
     * Form-encoded POST to an OpenID Connect logout path for the given realm, sending client_id
     * and refresh_token as form fields; like getSummary it sends no Cache-Control header.
     */
    @FormUrlEncoded
    @POST("/auth/realms/{realm}/protocol/openid-connect/logout")
    Call<DataResults<Object>> logoutRealm(
        @Path("realm") String realm,
        @Field("client_id") String clientId,
        @Field("refresh_token") String refreshToken
    );
}
