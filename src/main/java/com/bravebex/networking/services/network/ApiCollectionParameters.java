/*
 * Holds immutable paging and query options for a collection request: page number, per-page count,
 * and optional fields, sort and filter strings. Instances come either from the constructors, whose
 * shorter forms pass null for the missing strings, or from fromBundle.
 * ApiRequestBuilder.withCollectionParameters later reads these values and turns them into query
 * parameters.
 */
package com.bravebex.networking.services.network;

import android.os.Bundle;

/**
 * Container for collection query parameters
 */
@SuppressWarnings( { "unused" })
public class ApiCollectionParameters {
    // These protected fields are read directly by ApiRequestBuilder in the same package; page and
    // perPage only reach a request when they are greater than zero.
    protected final int page;
    protected final int perPage;
    protected final String fields;
    protected final String sort;
    protected final String filter;

    /**
     * Instantiates a new Collection parameters container.
     *
     * @param page    the page number
     * @param perPage the per page
     */
    public ApiCollectionParameters(int page, int perPage) {
        // Leaves fields, sort and filter null, so only the paging values can be sent.
        this(page, perPage, null, null, null);
    }

    /**
     * Instantiates a new Collection parameters container.
     *
     * @param args query parameters
     */
    public static ApiCollectionParameters fromBundle(Bundle args) {
        // A missing page or per_page key becomes -1, which withCollectionParameters skips because
        // it only sends values above zero; missing strings become null and are skipped too. For
        // example, a Bundle holding only page=2 yields the single query parameter page=2.
        return new ApiCollectionParameters(
                args.getInt("page", -1),
                args.getInt("per_page", -1),
                args.getString("fields"),
                args.getString("sort"),
                args.getString("filter")
        );
    }

    /**
     * Gets the optional list of fields
     *
     * @return the fields
     */
    public String getFields() {
        return fields;
    }

    /**
     * Gets the optional collection filter options
     *
     * @return the filter
     */
    public String getFilter() {
        return filter;
    }

    /**
     * Gets the page number
     *
     * @return the page number
     */
    public int getPage() {
        return page;
    }

    /**
     * Gets the number of items in a single page response
     *
     * @return the page item number
     */
    public int getPerPage() {
        return perPage;
    }

    /**
     * Gets the optional sorting options
     *
     * @return the sorting options
     */
    public String getSort() {
        return sort;
    }

    /**
     * Instantiates a new Collection parameters container.
     *
     * @param page    the page number
     * @param perPage the per page
     * @param fields  the fields
     */
    public ApiCollectionParameters(int page, int perPage, String fields) {
        this(page, perPage, fields, null, null);
    }

    /**
     * Instantiates a new Collection parameters container.
     *
     * @param page    the page number
     * @param perPage the per page
     * @param fields  the fields
     * @param sort    the sort
     */
    public ApiCollectionParameters(int page, int perPage, String fields, String sort) {
        this(page, perPage, fields, sort, null);
    }

    /**
     * Instantiates a new Collection parameters container.
     *
     * @param page    the page number
     * @param perPage the per page
     * @param fields  the fields
     * @param sort    the sort
     * @param filter  the filter
     */
    public ApiCollectionParameters(int page, int perPage, String fields, String sort, String filter) {
        // No range checks are made: zero or negative paging values are stored as given and
        // filtered out only when a request is built.
        this.page = page;
        this.perPage = perPage;
        this.fields = fields;
        this.sort = sort;
        this.filter = filter;
    }

}
