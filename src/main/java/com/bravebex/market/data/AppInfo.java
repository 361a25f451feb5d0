/*
 * Collects one app's store-page data as the page parser fills it in: single text fields through
 * setters, and four lists that only grow through add methods. The lists are final and created up
 * front, so their getters never return null and hand back the live list rather than a copy.
 * getDetails renders everything into one HTML summary, and getAdditional looks up a single
 * metadata entry by its itemprop.
 */
package com.bravebex.market.data;

import android.text.TextUtils;

import java.util.ArrayList;

public class AppInfo
{
    private String title;
    private String cover;
    private String description;
    private String category;
    private String categoryUrl;
    private String author;
    private String authorUrl;
    private String videoImage;
    private String videoUrl;
    private final ArrayList<String> whatsnew = new ArrayList<>();
    private final ArrayList<ScreenshotItem> screenshots = new ArrayList<>();
    private final ArrayList<String> locales = new ArrayList<>();
    private final ArrayList<MetaInfo> additional = new ArrayList<>();

    public void addAdditionalInfo(final String title, final String itemProp, final String content)
    {
        additional.add(new MetaInfo(title, itemProp, content));
    }

    public void addLocale(final String locale)
    {
        locales.add(locale);
    }

    public void addScreenshot(final String thumbnail, final String screenshot, final String title)
    {
        // A null or empty title is stored as null, and any other title is trimmed, so " Home " is
        // kept as "Home".
        screenshots.add(new ScreenshotItem(thumbnail, screenshot, TextUtils.isEmpty(title) ? null : title.trim()));
    }

    public void addWhatsnew(final String text)
    {
        whatsnew.add(text);
    }

    public ArrayList<MetaInfo> getAdditional()
    {
        return additional;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getAuthorUrl()
    {
        return authorUrl;
    }

    public String getCategory()
    {
        return category;
    }

    public String getCategoryUrl()
    {
        return categoryUrl;
    }

    public String getCover()
    {
        return cover;
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Builds the report by plain concatenation, so a field never set prints as the text null,
     * while an empty list prints as "empty". Screenshot and metadata entries are joined through
     * their own toString, which already returns HTML.
     */
    public String getDetails()
    {
        return "<h2>Title:</h2><br/>\n" +
        title + "<br/><br/>\n" +
                "<h2>Author:</h2><br/>\n" +
                author + " (" + authorUrl + ")<br/><br/>\n" +
                "<h2>Category:</h2><br/>\n" +
                category + " (" + categoryUrl + ")<br/><br/>\n" +
                "<h2>Cover:</h2><br/>\n" +
                cover + "<br/><br/>\n" +
                "<h2>Video:</h2><br/>\n" +
                "image: " + videoImage + " url: " + videoUrl + "<br/><br/>\n" +
                "<h2>Locales:</h2><br/>\n" +
                (locales.isEmpty() ? "empty" : TextUtils.join(", ", locales)) + "<br/><br/>\n" +
                "<h2>Screenshots:</h2><br/>\n" +
                " - " + (screenshots.isEmpty() ? "empty" : TextUtils.join("<br/><br/>\n", screenshots)) + "<br/><br/>\n" +
                "<h2>Description:</h2><br/>\n" +
                description + "<br/><br/>\n" +
                "<h2>What's new:</h2><br/>\n" +
                (whatsnew.isEmpty() ? "empty" : TextUtils.join("<br/>\n", whatsnew)) + "<br/><br/>\n" +
                "<h2>Additional Information:</h2><br/>\n" +
                (additional.isEmpty() ? "empty" : TextUtils.join("<br/>\n", additional)) + "<br/><br/>\n";
    }

    public ArrayList<String> getLocales()
    {
        return locales;
    }

    public ArrayList<ScreenshotItem> getScreenshots()
    {
        return screenshots;
    }

    public String getTitle()
    {
        return title;
    }

    public String getVideoImage()
    {
        return videoImage;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public ArrayList<String> getWhatsnew()
    {
        return whatsnew;
    }

    /**
     * The URL comes first and the visible name second.
     */
    public void setAuthor(final String authorUrl, final String author)
    {
        this.authorUrl = authorUrl;
        this.author = author;
    }

    /**
     * As with setAuthor, the URL comes first and the visible name second.
     */
    public void setCategory(String categoryUrl, final String category)
    {
        this.categoryUrl = categoryUrl;
        this.category = category;
    }

    public void setCover(final String cover)
    {
        this.cover = cover;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public void setTitle(final String title)
    {
        this.title = title;
    }

    public void setVideo(final String videoImage, final String videoUrl)
    {
        this.videoImage = videoImage;
        this.videoUrl = videoUrl;
    }

    /**
     * Scans in insertion order and returns the content of the first entry whose itemprop equals
     * the argument, or null if none matches. The argument must be non-null because equals is
     * called on it, while entries with a null itemprop simply do not match.
     */
    public String getAdditional(final String itemprop)
    {
        if (additional != null) {
            for (final MetaInfo metaInfo : additional) {
                if (itemprop.equals(metaInfo.getItemprop())) {
                    return metaInfo.getContent();
                }
            }
        }

        return null;
    }
}
