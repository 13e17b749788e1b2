/*
 * Holds account data as a list of email strings plus a password. The list starts empty and the
 * password starts null.
 */
package com.welvonor.android.apiResponses;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AccountResponse {
    private List<String> email = new ArrayList<>();
    private String password;

    public final List<String> getEmail() {
        return email;
    }

    /**
     * Kotlin's null check throws on null, so the email list can be swapped for another list but
     * never set to null here.
     */
    public final void setEmail(List<String> email) {
        Intrinsics.checkNotNullParameter(email, "<set-?>");
        this.email = email;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String password) {
        this.password = password;
    }
}
