/*
 * Mutable holder for one remote video's metadata, filled through setters and read through getters.
 * Its identity is a scheme id "type:itemId": setSchemeId is the only way to set itemId, and
 * getSchemeId rebuilds the string from type and itemId. The payloads Bundle carries
 * provider-specific extras such as the owner id stored by FacebookRequests.
 */
package com.bravebex.remote.services.data;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravebex.networking.model.CommentModel;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.services.models.sources.SourceModel;

import java.util.List;
import java.util.Locale;

public class RemoteVideoItemDescription {

    /**
     * Written only by setSchemeId, and read back by getId and getSchemeId.
     */
    private String itemId;
    private String type;
    private String url;
    private int reactionCount;
    private int viewCount;
    private int commentCount;
    private int totalConnectionCount;
    private int[] reactionsAmounts;
    private String title;
    private String description;
    private String author;
    private String icon;
    private long created;
    private Long duration;
    private String ownerFacebookId;
    private String myReaction;
    private List<String> categories;
    private List<String> metaTags;
    private List<CommentModel> comments;
    private String resourceType;
    private List<ProfileItem> connections;
    private boolean bookmarkedByMe;
    private SourceModel source;

    /**
     * Starts as an empty Bundle so callers can add extras without a null check, unless setPayloads
     * replaces it.
     */
    private Bundle payloads = new Bundle();

    public String getAuthor() {
        return author;
    }

    public List<String> getCategories() {
        return categories;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public List<CommentModel> getComments() {
        return comments;
    }

    public List<ProfileItem> getConnections() {
        return connections;
    }

    public long getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public Long getDuration() {
        return duration;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return itemId;
    }

    public List<String> getMetaTags() {
        return metaTags;
    }

    public String getMyReaction() {
        return myReaction;
    }

    public String getOwnerFacebookId() {
        return ownerFacebookId;
    }

    public Bundle getPayloads() {
        return payloads;
    }

    public int getReactionCount() {
        return reactionCount;
    }

    public int[] getReactionsAmounts() {
        return reactionsAmounts;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * An empty or null type is shown as "unknown", so an item whose scheme id was never set gives
     * "unknown:null".
     */
    public String getSchemeId() {
        return String.format(Locale.ENGLISH, "%s:%s", TextUtils.isEmpty(type) ? "unknown" : type, itemId);
    }

    public SourceModel getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public int getTotalConnectionCount() {
        return totalConnectionCount;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getViewCount() {
        return viewCount;
    }

    public boolean isBookmarkedByMe() {
        return bookmarkedByMe;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookmarkedByMe(boolean bookmarkedByMe) {
        this.bookmarkedByMe = bookmarkedByMe;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public void setConnections(List<ProfileItem> connections) {
        this.connections = connections;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMetaTags(List<String> metaTags) {
        this.metaTags = metaTags;
    }

    public void setMyReaction(String myReaction) {
        this.myReaction = myReaction;
    }

    public void setOwnerFacebookId(String ownerFacebookId) {
        this.ownerFacebookId = ownerFacebookId;
    }

    public void setPayloads(Bundle payloads) {
        this.payloads = payloads;
    }

    public void setReactionCount(int reactionCount) {
        this.reactionCount = reactionCount;
    }

    public void setReactionsAmounts(int[] reactionsAmounts) {
        this.reactionsAmounts = reactionsAmounts;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    /**
     * value must contain a colon, because without one indexOf returns -1 and substring(0, -1)
     * throws. Only the first colon splits, so "a:b:c" gives type "a" and item id "b:c", and
     * getSchemeId reproduces "a:b:c".
     */
    public void setSchemeId(String value) {
        int delimeterPosition = value.indexOf(':');
        this.type = value.substring(0, delimeterPosition);
        this.itemId = value.substring(delimeterPosition + 1);
    }

    public void setSource(SourceModel source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalConnectionCount(int totalConnectionCount) {
        this.totalConnectionCount = totalConnectionCount;
    }

    /**
     * Replaces only the type half of the scheme id and leaves itemId unchanged.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }
}
