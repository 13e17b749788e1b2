/*
 * Holds one page of entities with paging numbers: the page size limit, the page index and a total
 * count. All numbers read zero until set.
 */
package com.welvonor.android.apiResponses;

import java.util.List;

/**
 * Any is a Java type parameter here, not Kotlin's Any type, so each use chooses its own entity
 * type.
 */
public final class ListResponse<Any> {
    private List<? extends Any> entities;
    private int limit;
    private int page;
    private long count;

    /**
     * Returns the stored list viewed as List<Any>. It is null until setEntities is called.
     */
    public final List<Any> getEntities() {
        return (List<Any>) this.entities;
    }

    public final void setEntities(List<? extends Any> entities) {
        this.entities = entities;
    }

    public final int getLimit() {
        return this.limit;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final int getPage() {
        return this.page;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final long getCount() {
        return this.count;
    }

    public final void setCount(long count) {
        this.count = count;
    }
}
