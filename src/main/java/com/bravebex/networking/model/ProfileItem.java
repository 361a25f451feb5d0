/*
 * Holds one user profile (names, follow counts and flags, achievements, per-emotion reaction
 * counts) and moves it across Android Parcels. writeToParcel and the Parcel constructor, reached
 * through CREATOR, must handle the same fields in the same order, since a Parcel carries no field
 * names. The string getters other than getDescription turn a missing value into an empty string,
 * so callers need no null checks on them.
 */
package com.bravebex.networking.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bravebex.networking.data.DomainConstants;

import java.util.HashMap;

public class ProfileItem implements Parcelable {
    private String uid = null;
    private String username = null;
    private String email = null;
    private String firstName = null;
    private String lastName = null;
    private String description = null;
    private int connectionCount = 0;
    private int followersCount = 0;
    private int followingCount = 0;
    private int buddiesCount = 0;
    private boolean ownProfile = false;
    private boolean isFollower = false;
    private boolean isFollowing = false;
    private boolean isTopFriend = false;
    private int referralsCount = 0;
    private HashMap<String, String> achievements = new HashMap<>();
    /**
     * Starts as zeros, with one slot per entry in DomainConstants.EMOTIONS_TAGS.
     */
    private int[] reactionsAmounts = new int[DomainConstants.EMOTIONS_TAGS.length];
    private boolean interestSelected = false;

    public ProfileItem() {
    }

    public String getUid() {
        // Null becomes ""; an empty uid is returned unchanged, which gives the same result as the
        // TextUtils checks in the other getters.
        return uid != null ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        // TextUtils.isEmpty covers both null and "", so a missing username reads as "".
        return !TextUtils.isEmpty(username) ? username : "";
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return !TextUtils.isEmpty(email) ? email : "";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return !TextUtils.isEmpty(firstName) ? firstName : "";
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return !TextUtils.isEmpty(lastName) ? lastName : "";
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setConnectionCount(int value) {
        connectionCount = value;
    }

    public int getConnectionCount() {
        return connectionCount;
    }

    public void setOwnProfile(boolean value) {
        ownProfile = value;
    }

    public boolean isOwnProfile() {
        return ownProfile;
    }

    public String getDescription() {
        // Returns the stored value as is, so unlike the name getters this can be null.
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVoyager() {
        // Returns false in every case; no field backs it.
        return false;
    }

    public boolean isFollower() {
        return isFollower;
    }

    public void setFollower(boolean follower) {
        isFollower = follower;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public boolean isTopFriend() {
        return isTopFriend;
    }

    public void setTopFriend(boolean topFriend) {
        isTopFriend = topFriend;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int value) {
        followersCount = value;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int value) {
        followingCount = value;
    }

    public int getBuddiesCount() {
        return buddiesCount;
    }

    public void setBuddiesCount(int value) {
        buddiesCount = value;
    }

    public int getReferralsCount() {
        return referralsCount;
    }

    public void setReferralsCount(int referralsCount) {
        this.referralsCount = referralsCount;
    }

    public HashMap<String, String> getAchievements() {
        // Returns the held map itself, so a caller's changes alter this profile and what
        // writeToParcel sends.
        return achievements;
    }

    public void setAchievements(HashMap<String, String> achievements) {
        this.achievements = achievements;
    }

    public int[] getReactionsAmounts() {
        // Returns the held array itself; writing into it changes this profile's counts.
        return reactionsAmounts;
    }

    public void setReactionsAmounts(int[] reactionsAmounts) {
        this.reactionsAmounts = reactionsAmounts;
    }

    public boolean getInterestSelected() {
        return interestSelected;
    }

    public void setInterestSelected(boolean selected) {
        this.interestSelected = selected;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and one field out of place
     * shifts every later read. Booleans come back from a single byte, where any nonzero value
     * means true.
     */
    protected ProfileItem(Parcel in) {
        uid = in.readString();
        username = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        description = in.readString();
        connectionCount = in.readInt();
        followersCount = in.readInt();
        followingCount = in.readInt();
        buddiesCount = in.readInt();
        ownProfile = in.readByte() != 0;
        isFollower = in.readByte() != 0;
        isFollowing = in.readByte() != 0;
        isTopFriend = in.readByte() != 0;
        // Fills the existing array rather than allocating one, so the count that was written must
        // equal the array's length, EMOTIONS_TAGS.length by default, or Parcel.readIntArray fails.
        in.readIntArray(reactionsAmounts);
        referralsCount = in.readInt();
        // Adds the written entries into the map created at field initialisation, loading keys and
        // values with String's class loader.
        in.readMap(achievements, String.class.getClassLoader());
        interestSelected = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild a ProfileItem from a Parcel and to allocate arrays of them.
     */
    public static final Creator<ProfileItem> CREATOR = new Creator<ProfileItem>() {
        @Override
        public ProfileItem createFromParcel(Parcel in) {
            return new ProfileItem(in);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null here; the Parcel carries null through, and the constructor reads it
        // back as null.
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(description);
        dest.writeInt(connectionCount);
        dest.writeInt(followersCount);
        dest.writeInt(followingCount);
        dest.writeInt(buddiesCount);
        // Each boolean takes one byte, 1 for true and 0 for false, which matches the != 0 test on
        // read.
        dest.writeByte((byte) (ownProfile ? 1 : 0));
        dest.writeByte((byte) (isFollower ? 1 : 0));
        dest.writeByte((byte) (isFollowing ? 1 : 0));
        dest.writeByte((byte) (isTopFriend ? 1 : 0));
        dest.writeIntArray(reactionsAmounts);
        dest.writeInt(referralsCount);
        dest.writeMap(achievements);
        dest.writeByte((byte) (interestSelected ? 1 : 0));
    }
}
