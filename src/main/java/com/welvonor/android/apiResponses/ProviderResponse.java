/*
 * Wraps a list of Provider objects that starts empty. The setter refuses null and stores the given
 * list itself, so the setter never lets null in.
 */
package com.welvonor.android.apiResponses;

import com.welvonor.android.models.Provider;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderResponse {

    public ProviderResponse() {
    }

    private List<Provider> providerList = new ArrayList<Provider>();

    public final List<Provider> getProviderList() {
        return providerList;
    }

    public final void setProviderList(List<Provider> providerList) {
        Intrinsics.checkNotNullParameter(providerList, "<set-?>");
        this.providerList = providerList;
    }

}
