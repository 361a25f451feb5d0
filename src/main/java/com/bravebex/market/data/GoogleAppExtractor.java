/*
 * Parses a Google Play app details page with Jsoup into an AppInfo. parseDescription drives the
 * steps: locales from the head, then cover, title, author and category from the details-info
 * block, then screenshots and video, description, recent changes and every metadata section from
 * the body. Each extractor applies its own CSS selectors and skips anything absent instead of
 * failing. toAbsoluteUrl turns protocol-relative and root-relative links into full https URLs. An
 * exception while parsing is logged, and the partly filled AppInfo is still returned.
 */
package com.bravebex.market.data;

import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;

import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GoogleAppExtractor
{
    private static final String TAG = GoogleAppExtractor.class.getSimpleName();

    /**
     * Adds one MetaInfo for each div.meta-info, even when its title or content div is missing;
     * those parts are stored as null. The content is kept as inner HTML rather than as text.
     */
    private static void extractAdditionalInfo(final AppInfo info, final Element additionalInformation)
    {
        FdLog.d(TAG, "extractAdditionalInformation");

        if (additionalInformation == null) {
            return;
        }

        final Elements metaInfoList = additionalInformation.select("div.meta-info");
        for (final Element metaInfo : metaInfoList) {
            FdLog.d(TAG, "extractMetaInfo: " + metaInfo.text());

            final Element titleElement = metaInfo.select("div.title").first();
            final Element contentElement = metaInfo.select("div.content").first();
            final String title = titleElement == null ? null : titleElement.text();
            final String itemprop = contentElement == null ? null : contentElement.attr("itemprop");
            final String content = contentElement == null ? null : contentElement.html();

            info.addAdditionalInfo(title, itemprop, content);
        }
    }

    private static void extractAuthorAndCategory(final AppInfo info, final Element infoContainer)
    {
        // Author and category are searched only inside div.info-container elements; when none
        // exists, neither is set.
        final Elements infoContainerEl = infoContainer.select("div.info-container");
        if (infoContainerEl.isEmpty()) {
            return;
        }

        final Elements authorEl = infoContainerEl.select("div[itemprop*=author]");
        if (!authorEl.isEmpty()) {
            final Element authorContainer = authorEl.first();
            if (authorContainer != null) {
                final Element author = authorContainer.select("a.document-subtitle.primary").first();
                if (author != null) {
                    info.setAuthor(toAbsoluteUrl(author.attr("href")), author.text());
                }
            }
        }

        final Element categoryContainer = infoContainerEl.select("a.document-subtitle.category").first();
        if (categoryContainer != null) {
            info.setCategory(toAbsoluteUrl(categoryContainer.attr("href")), categoryContainer.text());
        }
    }

    private static void extractCover(final AppInfo info, final Element infoContainer)
    {
        final Element coverContainer = infoContainer.select("div.cover-container").first();
        if (coverContainer == null) {
            return;
        }

        final Element cover = coverContainer.select("img.cover-image").first();
        if (cover == null) {
            return;
        }

        // An empty src leaves the cover unset.
        final String src = cover.attr("src");
        if (!TextUtils.isEmpty(src)) {
            info.setCover(toAbsoluteUrl(src));
        }
    }

    private static void extractDescription(final AppInfo info, final Element descriptionContainer)
    {
        FdLog.d(TAG, "extractDescription");
        if (descriptionContainer == null) {
            return;
        }

        final Element body = descriptionContainer.select("div.text-body").first();
        if (body != null) {
            // Elements hidden with an inline display:none style are removed first, so their text
            // does not reach the stored description.
            final Elements hintEls = body.select("div[style*=display:none]");
            for (final Element hintEl : hintEls) {
                hintEl.remove();
            }

            FdLog.d(TAG, "extractDescription: " + body.html());
            info.setDescription(body.html());
        }
    }

    private static void extractLocales(final AppInfo info, final Element head)
    {
        // Each link carrying an hreflang attribute adds one locale, in document order, with
        // duplicates kept.
        final Elements localLinks = head.select("link[hreflang]");
        for (final Element locale : localLinks) {
            info.addLocale(locale.attr("hreflang"));
        }
    }

    private static void extractScreenshots(final AppInfo info, final Element screenshotsContainer)
    {
        FdLog.d(TAG, "extractScreenshots");
        if (screenshotsContainer == null) {
            return;
        }

        // Maps each full-size image by its data-expand-target value, so that each thumbnail can be
        // paired through its data-expand-to value.
        final HashMap<String, Element> screenshotMap = new HashMap<>();

        final Elements fullScreenshots = screenshotsContainer.select("img.full-screenshot");
        FdLog.d(TAG, "extractScreenshots, screenshots: " + fullScreenshots.size());
        for (final Element fullScreenshot : fullScreenshots) {
            // If two full images share a target, the later one replaces the earlier in the map.
            screenshotMap.put(fullScreenshot.attr("data-expand-target"), fullScreenshot);
        }

        final Elements thumbnails = screenshotsContainer.select("img.screenshot");
        FdLog.d(TAG, "extractScreenshots, thumbnails: " + thumbnails.size());
        for (final Element thumbnail : thumbnails) {
            final String expandTarget = thumbnail.attr("data-expand-to");
            final Element findScreenshot = screenshotMap.get(expandTarget);
            // A thumbnail with no matching full image still yields an item, with a null
            // screenshot. The title prefers the full image's title and falls back to the
            // thumbnail's own title when that is missing or empty.
            final String screenshot = findScreenshot == null ? null : toAbsoluteUrl(findScreenshot.attr("src"));
            final String title = findScreenshot == null ? null : findScreenshot.attr("title");
            info.addScreenshot(toAbsoluteUrl(thumbnail.attr("src")),
                    screenshot,
                    TextUtils.isEmpty(title) ? thumbnail.attr("title") : title);

            // Removing the used entry means a second thumbnail with the same target finds nothing
            // and gets a null screenshot.
            screenshotMap.remove(expandTarget);
        }

        // The video is read only when a details-trailer span exists and some span carries
        // data-video-url; a missing preview image gives a null videoImage. Both lookups search the
        // whole screenshots section, not just the trailer span.
        final Element videoContainer = screenshotsContainer.select("span.details-trailer").first();
        if (videoContainer != null) {
            final Element image = screenshotsContainer.select("img.video-image").first();
            final Element video = screenshotsContainer.select("span[data-video-url]").first();
            if (video != null) {
                info.setVideo(image == null ? null : toAbsoluteUrl(image.attr("src")),
                        video.attr("data-video-url"));
            }
        }
    }

    private static void extractTitle(final AppInfo info, final Element infoContainer)
    {
        final Element title = infoContainer.select("div.id-app-title").first();
        if (title != null) {
            info.setTitle(title.text());
        }
    }

    private static void extractWhatsnew(final AppInfo info, final Element recentChangesContainer)
    {
        FdLog.d(TAG, "extractWhatsnew");
        if (recentChangesContainer == null) {
            return;
        }

        final Elements changes = recentChangesContainer.select("div.recent-change");
        for (final Element change : changes) {
            FdLog.d(TAG, "extractWhatsnew: " + change.text());
            info.addWhatsnew(change.text());
        }
    }

    @SuppressWarnings("unused")
    public static AppInfo parseDescription(final String html)
    {
        // Null or empty input returns null; any other input returns an AppInfo, which may be
        // empty.
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        FdLog.d(TAG, "parse description");
        final AppInfo info = new AppInfo();
        try {
            // Jsoup.parse always builds a head and a body, so the lookups below need no null check
            // on them.
            final Document document = Jsoup.parse(html);
            //noinspection ConstantConditions
            extractLocales(info, document.head());

            final Element body = document.body();
            final Element infoContainer = body.select("div.details-info").first();
            // Cover, title, author and category are read only from the first div.details-info
            // element.
            if (infoContainer != null) {
                extractCover(info, infoContainer);
                extractTitle(info, infoContainer);
                extractAuthorAndCategory(info, infoContainer);
            }

            extractScreenshots(info, body.select("div.details-section.screenshots").first());

            extractDescription(info, body.select("div.details-section.description").first());

            extractWhatsnew(info, body.select("div.details-section.whatsnew").first());

            // Unlike the single sections above, every metadata section is processed, and each one
            // appends its entries to the same list.
            final Elements additionalInfoList = body.select("div.details-section.metadata");
            for (final Element additionalInfoContainer : additionalInfoList) {
                extractAdditionalInfo(info, additionalInfoContainer);
            }
        } catch (Exception e) {
            // Anything already extracted before the failure stays in the returned object.
            FdLog.e(TAG, e);
        }

        return info;
    }

    /**
     * A value starting with two slashes gets the https scheme prepended, and one starting with a
     * single slash gets the https Play Store origin prepended. Any other value passes through
     * unchanged, and null or empty gives null. The two-slash check must come first, because such a
     * value also starts with a single slash.
     */
    private static String toAbsoluteUrl(final String url)
    {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("//")) {
            return "https:" + url;
        }

        if (url.startsWith("/")) {
            return "https://play.google.com" + url;
        }

        return url;
    }
}
