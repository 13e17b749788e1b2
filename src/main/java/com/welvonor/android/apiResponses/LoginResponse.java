/*
 * Pairs a user token with a User record. Both fields start null and both setters accept null.
 */
package com.welvonor.android.apiResponses;

import com.welvonor.android.database.User;

public final class LoginResponse {
    private String userToken;
    private User user;

    public final String getUserToken() {
        return this.userToken;
    }

    public final void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public final User getUser() {
        return this.user;
    }

    public final void setUser(User user) {
        this.user = user;
    }
}
