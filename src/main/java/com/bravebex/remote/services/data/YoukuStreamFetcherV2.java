/*
 * Same request and parsing as V1; only the version query parameter becomes 2.
 */
package com.bravebex.remote.services.data;

/**
 * Version 2 of the streams request; the answer has the same form as version 1.
 */
public class YoukuStreamFetcherV2 extends YoukuStreamFetcherV1 {
    @Override
    protected String getVersion() {
        return "2";
    }
}
