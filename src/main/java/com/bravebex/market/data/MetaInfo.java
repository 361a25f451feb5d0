/*
 * Immutable title, itemprop and content for one metadata row. toString renders it as HTML, with
 * the title in bold and null parts shown as the text null.
 */
package com.bravebex.market.data;

import java.util.Locale;

public class MetaInfo
{
    private final String title;
    private final String itemprop;
    private final String content;

    public MetaInfo(final String title, final String itemProp, final String content)
    {
        this.itemprop = itemProp;
        this.content = content;
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public String getItemprop()
    {
        return itemprop;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.ENGLISH, "<b>%s</b> [%s]: %s", title, itemprop, content);
    }
}
