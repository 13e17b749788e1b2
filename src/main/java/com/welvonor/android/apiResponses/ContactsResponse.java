/*
 * Wraps a list of Contacts records that starts empty. The setter refuses null, so the getter can
 * be iterated without a null check.
 */
package com.welvonor.android.apiResponses;

import com.welvonor.android.database.Contacts;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ContactsResponse {

    private List<Contacts> contactList = new ArrayList<>();

    public final List<Contacts> getContactList() {
        return contactList;
    }

    /**
     * Stores the given list reference itself rather than copying its elements.
     */
    public final void setContactList(List<Contacts> contactList) {
        Intrinsics.checkNotNullParameter(contactList, "<set-?>");
        this.contactList = contactList;
    }

}
