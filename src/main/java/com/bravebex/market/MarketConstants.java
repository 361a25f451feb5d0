/*
 * Keys for extras carried in intents and bundles, plus a default comma-separated list of field
 * names to ask for.
 */
package com.bravebex.market;

public class MarketConstants
{
    public static final String EXTRA_QUERY = "query";
    public static final String EXTRA_LOCALE = "locale";
    public static final String EXTRA_FIELDS = "fields";
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String DEFAULT_FIELDS = "_id,title,developer,score,free,icon,rating";
}
