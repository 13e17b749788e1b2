package com.welvonor.android.models;

public final class Provider {
    private String provider = "";
    private String realm = "";

    public final String getProvider() {
        return this.provider;
    }

    public final String getRealm() {
        return this.realm;
    }

    public final void setProvider(String provider) {
        this.provider = provider;
    }

    public final void setRealm(String realm) {
        this.realm = realm;
    }
}
