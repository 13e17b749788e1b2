/*
 * Holds a session id and its list of users and can be passed through a Parcel. Only the id travels
 * in the Parcel, so a session rebuilt from one starts with an empty user list.
 */
package adapters;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvonor.android.apiResponses.SessionUser;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * UserSession
 * <p/>
 * This class represents a user session. Only the session id is written to a parcel.
 */
public final class UserSession implements Parcelable {

    /**
     * Parcelable requires this public static CREATOR; the null argument is a marker that the
     * constructor ignores.
     */
    public static final SessionUserCreator CREATOR = new SessionUserCreator(null);

    private String sessionId;
    private List<? extends SessionUser> users;

    public UserSession(Parcel parcel){
        this();
        // The no-arg constructor runs first, so users is an empty list; String.valueOf turns a
        // null read into the text "null".
        sessionId = String.valueOf(parcel.readString());
    }

    public UserSession() {
        sessionId = "";
        users = new ArrayList<>();
    }

    /**
     * The cast only changes the static type; the stored list itself is returned.
     */
    @SuppressWarnings("unchecked")
    public final List<SessionUser> getUsers() {
        return (List<SessionUser>) users;
    }

    public final void setUsers(List<? extends SessionUser> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        users = list;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final void setSessionId(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        sessionId = str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Only the id is written, so createFromParcel reads exactly one string to stay in step
        // with the Parcel.
        parcel.writeString(sessionId);
    }

    public static final class SessionUserCreator implements Parcelable.Creator<UserSession> {

        public SessionUserCreator(DefaultConstructorMarker marker) {
            this();
        }

        private SessionUserCreator() {
        }

        @Override
        public UserSession createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new UserSession(parcel);
        }

        @Override
        public UserSession[] newArray(int size) {
            return new UserSession[size];
        }
    }

}
