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

import h4.b_2;

import j4.a_2;
import j4.c_2;
import j4.e_2;
import j4.f_2;
import j4.i_2;
import j4.k_2;
import j4.l_2;
import j4.o_2;
import j4.p_2;
import j4.q_2;
import j4.s_2;
import j4.t_2;

import java.util.List;

import okhttp3.MultipartBody;

/** Retrofit interface for the backend endpoints. */
public interface BackendApi {

    /**
     * Almost every endpoint sets this Cache-Control value so no cache stores its responses;
     * getSummary and logoutRealm are the exceptions.
     */
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @o_2("/Welvonor/rest/welvonor/analytics/event")
    b_2<DataResults<Object>> logAnalyticsEvent(@a_2 AnalyticLogRequest request);

    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @o_2("/Welvonor/rest/welvonor/call/message")
    b_2<DataResults<Object>> postCallMessage(@a_2 CallMessageRequest request);

    @f_2("/Welvonor/rest/welvonor/contact")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<ContactsResponse>> getContacts();

    /**
     * The response is left untyped as Object, with no DataResults wrapper, and no Cache-Control
     * override is set.
     */
    @f_2("/api//v2/summary.json")
    b_2<Object> getSummary();

    /**
     * Page and limit are plain ints; no default or range is applied on this side.
     */
    @f_2("/Welvonor/rest/glossaries")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Object>> getGlossaries(
            @t_2("page") int page,
            @t_2("limit") int limit
    );

    @f_2("/Welvonor/rest/accounts")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Accounts>> getAccounts(
            @t_2("page") int page,
            @t_2("limit") int limit
    );

    @p_2("/Welvonor/rest/users")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<User> updateUser(@a_2 UserUpdateRequest request);

    /**
     * User endpoints return a bare User, not a DataResults wrapper, so callers read fields
     * directly.
     */
    @f_2("/Welvonor/rest/users/{welvonorId}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<User> getUser(@s_2("welvonorId") String welvonorId);

    @o_2("/Welvonor/rest/users")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<User> createUser(@a_2 UserRequest request);

    /**
     * The language list is served outside the /rest prefix, under /language-config.
     */
    @f_2("/language-config/languages.json")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<LanguageInfoResponse> getLanguages();

    @o_2("/Welvonor/rest/welvonor/call/status")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<CallStatusModel>> postCallStatus(@a_2 CallStatusRequest request);

    @j4.b_2("/Welvonor/rest/welvonor/contact/{contactId}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Contacts>> deleteContact(@s_2("contactId") String contactId);

    @o_2("/Welvonor/rest/welvonor/contact")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Contacts>> addContact(@a_2 AddContactRequest request);

    /**
     * filename fills the {filename} placeholder in the path, separately from the file part itself.
     */
    @o_2("/Welvonor/rest/welvonor/user/upload/logs/{filename}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    @l_2
    b_2<DataResults<Object>> uploadLogs(
            @q_2 MultipartBody.Part file,
            @s_2("filename") String filename,
            @t_2("deviceId") String deviceId
    );

    @o_2("/Welvonor/rest/welvonor/user/logout")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<LogoutResponse>> logout(@a_2 LogoutRequest request);

    @o_2("/Welvonor/rest/welvonor/user/token")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Object>> postFcmToken(@a_2 FCMTokenRequest request);

    @j4.b_2("/Welvonor/rest/welvonor/call/deletehistory/{id}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<Object>> deleteCallHistory(@s_2("id") String id);

    @f_2("/Welvonor/rest/welvonor/meta/config")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<DataResults<ConfigModel>> getConfig();

    @o_2("/Welvonor/rest/presentations")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<PresentationResponse> createPresentation(@a_2 PresentationRequest presentationRequest);

    /**
     * hostCode is bound to the passcode header name rather than to the path; only presentationCode
     * fills the placeholder.
     */
    @f_2("/Welvonor/rest/presentations/{presentationCode}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<PresentationResponse> getPresentationByCode(
            @s_2("presentationCode") String presentationCode, @i_2("X-Welvonor-Passcode") String hostCode
    );

    @f_2("/Welvonor/rest/presentations/joinable/{presentationCode}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<PresentationResponse> getJoinablePresentation(@s_2("presentationCode") String presentationCode);

    @p_2("/Welvonor/rest/presentations/{presentationID}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<PresentationResponse> updatePresentation(
            @s_2("presentationID") String id,
            @a_2 PresentationRequest presentationRequest
    );

    @j4.b_2("/Welvonor/rest/presentations/{presentationID}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<PresentationResponse> deletePresentation(@s_2("presentationID") String id);

    /**
     * The email argument is sent under the key "callee", not "email"; type and paging are passed
     * through unchanged.
     */
    @f_2("/Welvonor/rest/transcripts")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<ListResponse<CallHistoryModel>> getTranscripts(
            @t_2("type") String type,
            @t_2("callee") String email,
            @t_2("page") int page,
            @t_2("limit") int limit
    );

    @f_2("/Welvonor/rest/transcripts/content/{id}")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<Object> getTranscriptContent(@s_2("id") String id);


    @f_2("/Welvonor/rest/presentations")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<ListResponse<PresentationResponse>> getPresentations(
            @t_2("page") int page,
            @t_2("limit") int limit,
            @t_2("pendingOnly") boolean pendingOnly
    );

    /**
     * Unlike most calls, this returns a bare List<Provider> with no DataResults or ListResponse
     * wrapper.
     */
    @f_2("/Welvonor/rest/realms")
    @k_2(value = "Cache-Control: private, no-cache, no-store, must-revalidate")
    b_2<List<Provider>> searchRealms(@t_2("search") String search);

    /**
     * This path lies outside the /rest prefix used above, so it only works on a client whose base
     * URL serves /auth/realms.
     */
    @e_2
    @o_2("/auth/realms/{realm}/protocol/openid-connect/logout")
    b_2<DataResults<Object>> logoutRealm(
        @s_2("realm") String realm,
        @c_2("client_id") String clientId,
        @c_2("refresh_token") String refreshToken
    );
}
