/*
 * Mutable model of one feed entry: descriptive fields, its source, engagement counts, comments,
 * connected profiles and a map from reaction tag to count. The only constructor takes the video
 * id, which has no setter; everything else starts null, zero or false and is filled through
 * setters. getReactionsAmounts turns the reaction map into an array aligned with
 * DomainConstants.EMOTIONS_TAGS, and getUsersCount derives a count from the users array.
 */
package com.bravebex.networking.model;

import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.services.models.sources.SourceModel;

import java.util.HashMap;
import java.util.List;

public class FeedItem {
    private String author;
    private boolean bookmarkedByMe;
    private List<CommentModel> comments;
    /**
     * Kept apart from the comments list and not recomputed from its size.
     */
    private int commentsCount;
    private List<ProfileItem> connections;
    private String description;
    private long duration;
    private String icon;
    private String[] metaTags;
    private String myReaction;
    private String ownerFacebookId;
    private long pubDate;
    /**
     * Keys are reaction tags; getReactionsAmounts reads only the keys listed in
     * DomainConstants.EMOTIONS_TAGS and ignores the rest.
     */
    private HashMap<String, Long> reactions;
    /**
     * Set on its own and not derived from reactions, so it can differ from the sum of the map's
     * values.
     */
    private int reactionCount;
    private String resourceType;
    private SourceModel source;
    private long time;
    private String title;
    /**
     * Likewise independent of the size of the connections list.
     */
    private int totalConnectionCount;

    public long getDuration() {
        return this.duration;
    }

    public String getMyReaction() {
        return this.myReaction;
    }

    public HashMap<String, Long> getReactions() {
        return this.reactions;
    }

    public String getUrl() {
        return this.url;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMetaTags(String[] metaTags) {
        this.metaTags = metaTags;
    }

    public void setMyReaction(String myReaction) {
        this.myReaction = myReaction;
    }

    public void setReactions(HashMap<String, Long> reactions) {
        this.reactions = reactions;
    }

    public String getAuthor() {
        return this.author;
    }

    public List<CommentModel> getComments() {
        return this.comments;
    }

    public int getCommentsCount() {
        return this.commentsCount;
    }

    public List<ProfileItem> getConnections() {
        return this.connections;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isBookmarkedByMe() {
        return bookmarkedByMe;
    }

    public String getIcon() {
        return this.icon;
    }

    public String[] getMetaTags() {
        return this.metaTags;
    }

    public String getOwnerFacebookId() {
        return this.ownerFacebookId;
    }

    public long getPubDate() {
        return this.pubDate;
    }

    public int getReactionCount() {
        return this.reactionCount;
    }

    /**
     * Builds one slot per entry of DomainConstants.EMOTIONS_TAGS in the same order and fills a
     * slot only when its tag is a key, so missing tags and a null map give zeros. With three tags
     * and a map holding only the second tag with 7L, the result is {0, 7, 0}. Each count is
     * narrowed with intValue, so a value above Integer.MAX_VALUE wraps.
     */
    public int[] getReactionsAmounts() {
        int[] result = new int[DomainConstants.EMOTIONS_TAGS.length];
        if (this.reactions != null) {
            for (int i = 0; i < DomainConstants.EMOTIONS_TAGS.length; i++) {
                String tag = DomainConstants.EMOTIONS_TAGS[i];
                if (reactions.containsKey(tag)) {
                    result[i] = reactions.get(tag).intValue();
                }
            }
        }
        return result;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    public SourceModel getSource() {
        return this.source;
    }

    public long getTime() {
        return this.time;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotalConnectionCount() {
        return this.totalConnectionCount;
    }

    public String[] getUsers() {
        return this.users;
    }

    /**
     * Treats a null users array as zero users instead of failing.
     */
    public long getUsersCount() {
        return this.users == null ? 0L : (long) this.users.length;
    }

    public long getViewCount() {
        return this.viewCount;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookmarkedByMe(boolean bookmarkedByMe) {
        this.bookmarkedByMe = bookmarkedByMe;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public void setConnections(List<ProfileItem> connections) {
        this.connections = connections;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOwnerFacebookId(String ownerFacebookId) {
        this.ownerFacebookId = ownerFacebookId;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setSource(SourceModel source) {
        this.source = source;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalConnectionCount(int totalConnectionCount) {
        this.totalConnectionCount = totalConnectionCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsers(String[] users) {
        this.users = users;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    private long viewCount;
    private String[] users;
    private String url;
    private String videoId;

    /**
     * The only place videoId is set; every other field keeps its default until setters run.
     */
    public FeedItem(String videoId) {
        this.videoId = videoId;
    }
}
