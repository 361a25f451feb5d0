/*
 * Immutable thumbnail URL, full screenshot URL and title for one screenshot; the parser may leave
 * the screenshot URL or the title null.
 */
package com.bravebex.market.data;

import java.util.Locale;

public class ScreenshotItem
{
    private final String thumbnail;
    private final String screenshot;
    private final String title;

    public ScreenshotItem(final String thumbnail, final String screenshot, final String title)
    {
        this.thumbnail = thumbnail;
        this.screenshot = screenshot;
        this.title = title;
    }

    public String getScreenshot()
    {
        return screenshot;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public String getTitle()
    {
        return title;
    }

    @Override
    public String toString()
    {
        // AppInfo's HTML report joins these strings, and any null part appears as the text null.
        return String.format(Locale.ENGLISH, "<b>%s</b><br/>thumb:%s<br />src: %s<br />", title, thumbnail, screenshot);
    }
}
