/*
 * Mutable holder pairing a contact's email with the current user's id; both fields start null and
 * the setters accept any value unchecked.
 */
package com.welvonor.android.apiRequests;

public final class AddContactRequest {

    // email id of the contact person
    private String email;

    // current user id
    private String userId;

    public final String getEmail() {
        return this.email;
    }
    public final String getUserId() {
        return this.userId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }
}
