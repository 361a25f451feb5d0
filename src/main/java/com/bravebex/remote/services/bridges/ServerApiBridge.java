/*
 * Base for video sources backed by the app's own server: it builds REST queries against the
 * configured root URL, parses the returned JSON arrays into RemoteVideoItemDescription objects and
 * reports progress as EventBus events with states 0, 1 and 2. A plain list is served from the dive
 * endpoint; a composited list takes part of a page from the resources endpoint and fills the rest
 * from a subclass provider through getVideoByProvider, merging both. All network work runs on the
 * shared executor; after dismiss shuts it down, requests are dropped without any event. The
 * caller's arguments Bundle is written to, returning page metadata such as count and
 * providerItems.
 */
package com.bravebex.remote.services.bridges;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.data.DomainConstants;
import com.bravebex.networking.model.CommentModel;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.networking.services.network.QueryResult;
import com.bravebex.networking.services.network.Tools;
import com.bravebex.networking.services.parsers.SourceModelParser;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApiBridge implements IRemoteVideoSourceApiBridge {
    private static final String TAG = "ServerApiBridge";
    protected EventBus eventBus;
    /**
     * Shared with subclasses; null after dismiss, which every submission path checks first.
     */
    protected ExecutorService threadExecutor;

    public ServerApiBridge(EventBus eventBus, ExecutorService executor) {
        this.eventBus = eventBus;
        threadExecutor = executor;
    }

    @Override
    public void dismiss() {
        FdLog.d(TAG, "dismiss");
        // Queued tasks still run after shutdown; failures are only logged so the reference is
        // cleared regardless.
        try {
            threadExecutor.shutdown();
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        threadExecutor = null;
    }

    @Override
    public void requestCompositedVideolist(final Bundle arguments) {
        // Repeats the executeOnThread guard inline; the empty-query check happens later, on the
        // worker thread.
        if(threadExecutor != null && ! threadExecutor.isShutdown() && !threadExecutor.isTerminated()) {
            threadExecutor.execute(() -> postCompositedVideolist(arguments));
        }
    }

    // Request states posted with the events: 0 = started, 1 = done, 2 = failed.
    @Override
    public void requestResourcesVideolist(Bundle arguments) {
        executeOnThread(new Runnable() {
            @Override
            public void run() {
                String token = arguments.getString("token", null);
                // The -1 defaults mean "not sent": per_page is appended only when positive and
                // page only when zero or more.
                int limit = arguments.getInt("per_page", -1);
                int offset = arguments.getInt("page", -1);
                String sort = arguments.getString("sort", "-score");
                String filter = arguments.getString("filter");
                String fields = arguments.getString("fields");

                // With no default, Bundle.getInt yields 0 for a missing key, which leaves
                // connectionLimit off the query.
                int connectionLimit = arguments.getInt("connectionLimit");

                String query = arguments.getString("query");

                String reactions = arguments.getString("reactions");

                // Tri-state: -1 when the key is absent so the parameter is omitted, otherwise 1 or
                // 0, turned back into "true" or "false" in the query.
                int isTrending = arguments.containsKey("trending") ? (arguments.getBoolean("trending") ? 1 : 0) : -1;

                eventBus.post(new RemoteVideoListStateChangedEvent(0, arguments));

                List<RemoteVideoItemDescription> result = null;
                int totalCount = -1;
                try {
                    Bundle headers = new Bundle(2);
                    headers.putString("Content-type", "application/json");
                    // Authorization is only sent for a non-empty token; the request is otherwise
                    // anonymous.
                    if(! TextUtils.isEmpty(token)) {
                        headers.putString("Authorization", "Bearer " + token);
                    }

                    // Example: per_page 20, page 0 and no other keys give
                    // ".../dive?per_page=20&page=0&sort=-score", since sort defaults to "-score".
                    Uri.Builder uriBuilder = Uri.parse(ConstantsNetworkConfiguration.INSTANCE.getRootUrl()).buildUpon()
                            .appendPath("dive");

                    if (limit > 0) {
                        uriBuilder.appendQueryParameter("per_page", String.valueOf(limit));
                    }
                    if (offset >= 0) {
                        uriBuilder.appendQueryParameter("page", String.valueOf(offset));
                    }
                    if (!TextUtils.isEmpty(sort)) {
                        uriBuilder.appendQueryParameter("sort", sort);
                    }
                    if (!TextUtils.isEmpty(filter)) {
                        uriBuilder.appendQueryParameter("filter", filter);
                    }
                    if(! TextUtils.isEmpty(fields))
                    {
                        uriBuilder.appendQueryParameter("fields", fields);
                    }

                    if(connectionLimit > 0) {
                        uriBuilder.appendQueryParameter("connectionLimit", String.valueOf(connectionLimit));
                    }
                    if(!TextUtils.isEmpty(reactions)) {
                        uriBuilder.appendQueryParameter("reactions", reactions);
                    }
                    if(isTrending >= 0) {
                        uriBuilder.appendQueryParameter("trending", String.valueOf(isTrending == 1));
                    }

                    if(!TextUtils.isEmpty(query)) {
                        uriBuilder.appendQueryParameter("q", query);
                    }
                    QueryResult qresult = Tools.fetchData(uriBuilder.build().toString(), null, headers);
                    if (qresult != null && !TextUtils.isEmpty(qresult.data)) {
                        // A header value Integer.valueOf cannot parse throws here before
                        // parseVideoItems runs, so result stays null and state 2 is posted
                        // although a body arrived.
                        totalCount = Integer.valueOf(qresult.getHeaderValue("X-Total-Count"));
                        // The server total is also written into the bundle so listeners reading
                        // arguments see it.
                        arguments.putInt("count", Integer.valueOf(qresult.getHeaderValue("X-Total-Count")));
                        result = parseVideoItems(qresult.data);
                    }

                } catch (Exception e) {
                    FdLog.e(TAG, e);
                }

                // State 1 can carry an empty list; totalCount stays -1 when no usable response
                // came back.
                eventBus.post(new RemoteVideoListStateChangedEvent(result == null ? 2 : 1, arguments,
                        result, totalCount));
            }
        });
    }

    /**
     * Called on the worker thread with five times the page size; a null return means the provider
     * adds nothing and the server page is returned alone.
     */
    protected abstract List<RemoteVideoItemDescription> getVideoByProvider(final String query, final int limit, final int type, final String tag, boolean safeSearch);

    /**
     * Silently skips the task when the executor is null, shut down or terminated.
     */
    protected void executeOnThread(Runnable run) {
        if(threadExecutor != null && ! threadExecutor.isShutdown() && !threadExecutor.isTerminated()) {
            threadExecutor.execute(run);
        }
    }

    /**
     * Runs on the worker thread; an empty query fails at once, before the started state is posted.
     */
    private void postCompositedVideolist(final Bundle arguments) {
        String query = arguments.getString("query");

        if(TextUtils.isEmpty(query)) {
            eventBus.post(new RemoteVideoListStateChangedEvent(2, arguments));
            return;
        }
        // Missing page and per_page default to -1 and are then left off the server query.
        int offset = arguments.getInt("page", -1);
        int limit = arguments.getInt("per_page", -1);
        int providerPercent = arguments.getInt("providerPercent", 0);
        String sort = arguments.getString("sort", "-score");
        int external = arguments.getInt("type", -1);
        String filter = arguments.getString("filter");
        String fields = arguments.getString("fields");
        String user_uid = arguments.getString("tag");

        // Share of the page requested from the server; the rest is filled by the provider
        int reqLimit = providerPercent > 0 && providerPercent < 100
                ? (int) (limit * (providerPercent / 100f)) : limit;

        // Started is posted before any network call; the matching done or failed is always posted
        // below.
        eventBus.post(new RemoteVideoListStateChangedEvent(0, arguments));

        CompositedVideoListCrate crate = fetchCompositedVideos(arguments, query, offset,
                limit, sort, external, filter, fields, user_uid, reqLimit);

        // The provider offset round-trips through the bundle: fetchCompositedVideos reads
        // "providerItems" as how many provider items earlier pages used, and the advanced value is
        // written back for the next page request.
        arguments.putInt("providerItems", crate.providerItemsActual);

        if(crate.compositedVideos != null) {
            // Here count is the size of this page, not the server total that
            // requestResourcesVideolist stores.
            arguments.putInt("count", crate.compositedVideos.size());
            eventBus.post(new RemoteVideoListStateChangedEvent(1, arguments,
                    crate.compositedVideos, crate.total));
        } else {
            arguments.putInt("count", 0);
            // Failed only when neither the server nor the provider yielded a list.
            eventBus.post(new RemoteVideoListStateChangedEvent(2, arguments));
        }

    }

    /**
     * Never returns null. The crate starts with null videos, total 0 and the incoming provider
     * offset, and each step overwrites those only when it succeeds, so a failed server call still
     * lets the provider fill the page.
     */
    @NonNull
    private CompositedVideoListCrate fetchCompositedVideos(Bundle arguments, String query, int offset, int limit,
                                                           String sort, int type,
                                                           String filter, String fields, String user, int reqLimit) {
        CompositedVideoListCrate crate = new CompositedVideoListCrate();

        List<RemoteVideoItemDescription> result = null;
        int total = 0;
        crate.compositedVideos = result;
        crate.total = total;
        int providerItemsActual = arguments.getInt("providerItems", 0);
        crate.providerItemsActual = providerItemsActual;
        try {
            Uri.Builder uriBuilder = Uri.parse(ConstantsNetworkConfiguration.INSTANCE.getRootUrl()).buildUpon()
                    .appendPath("resources");

                   if (offset >= 0) {
                       uriBuilder.appendQueryParameter("page", String.valueOf(offset));
                   }
                   if (reqLimit > 0) {
                       uriBuilder.appendQueryParameter("per_page", String.valueOf(reqLimit));
            }
            if (!TextUtils.isEmpty(sort)) {
                       uriBuilder.appendQueryParameter("sort", sort);
            }

            if(! TextUtils.isEmpty(filter)) {
                       uriBuilder.appendQueryParameter("filter", filter);
                   }

            if(! TextUtils.isEmpty(fields)) {
                       uriBuilder.appendQueryParameter("fields", fields);
            }

            if(! TextUtils.isEmpty(query)) {
                       uriBuilder.appendQueryParameter("q", query);
                   }

            QueryResult qresult = Tools.fetchData(uriBuilder.build().toString(), null, null);
            if (qresult != null && !TextUtils.isEmpty(qresult.data)) {
                result = parseVideoItems(qresult.data);
                crate.compositedVideos = result;
                // If this parse throws, the server items set just above are kept but total stays
                // 0.
                total = Integer.parseInt(qresult.getHeaderValue("X-Total-Count"));
                crate.total = total;
            }

        } catch (Exception e) {
            FdLog.e(TAG, e);
        }

        // Safe search defaults to on when the key is absent.
        boolean safeSearch = arguments.getBoolean("IsSafeSearch", true);
        // No slots left for the provider: for example, limit 20 with reqLimit 20 gives 0, so the
        // server page is returned as it is.
        if (limit - reqLimit < 1) {
            return crate;
        }

        // For example, limit 20 asks the provider for 100 items, and later pages are sliced from
        // such a list by the provider offset.
        List<RemoteVideoItemDescription> resultByProvider = getVideoByProvider(query, limit * 5, type, user, safeSearch);
        if (resultByProvider == null) {
            return crate;
        }

        // The whole provider list size is added to the total, not just the items used on this
        // page.
        total += resultByProvider.size();
        crate.total = total;
        // Skips provider items used on earlier pages: offset 14 with 100 results leaves items 14
        // to 99, and an offset at or past the end gives an empty list.
        List<RemoteVideoItemDescription> listA = providerItemsActual < resultByProvider.size() ?
                resultByProvider.subList(providerItemsActual, resultByProvider.size())
                : new ArrayList<RemoteVideoItemDescription>();

        crate.compositedVideos = mergeVideoLists(result, listA, limit);
        // The offset advances by how many items the merge added beyond the server list; for
        // example, 6 server items merged into 20 adds 14. Provider items matched to a server entry
        // only update it and are not counted.
        providerItemsActual += result != null ? (crate.compositedVideos.size() - result.size())
                : crate.compositedVideos.size();
        crate.providerItemsActual = providerItemsActual;

        return crate;
    }

    /**
     * Returns null only when the body is not a JSON array; otherwise it returns one item per
     * element that parsed, since any exception inside an element is logged and that element is
     * left out.
     */
    private List<RemoteVideoItemDescription> parseVideoItems(String jsonString) {
        List<RemoteVideoItemDescription> result = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            result = new ArrayList<>();
            RemoteVideoItemDescription item;
            JSONObject itemJson;
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                try {
                    itemJson = jsonArray.getJSONObject(i);

                    item = new RemoteVideoItemDescription();
                    item.setIcon(itemJson.optString("icon"));
                    item.setTitle(itemJson.optString("title"));
                    // Unlike the optional fields, a missing "_id" throws and drops this element.
                    item.setSchemeId(itemJson.getString("_id"));

                    item.setViewCount(itemJson.optInt("viewCount", 0));
                    item.setCommentCount(itemJson.optInt("commentCount", 0));
                    item.setReactionCount(itemJson.optInt("reactionCount", 0));
                    item.setMyReaction(itemJson.optString("myReaction", ""));
                    // created_ts is read as seconds and stored as milliseconds; if it is absent
                    // the value is 0.
                    item.setCreated(itemJson.optLong("created_ts") * 1000L);
                    item.setOwnerFacebookId(itemJson.optString("ownerFacebookId", null));
                    item.setDescription(itemJson.optString("description", ""));
                    item.setDuration(itemJson.optLong("duration", 0));

                    item.setBookmarkedByMe(itemJson.optBoolean("isBookmarkedByMe", false));

                    item.setPayloads(Tools.fromJson(itemJson, null));

                    List<CommentModel> comments = new ArrayList<>();
                    JSONObject lastComment = itemJson.optJSONObject("lastComment");
                    JSONObject sourceJson = itemJson.optJSONObject("source");
                    if(sourceJson != null) {
                        try {
                            // A source that fails to parse leaves the item without a source rather
                            // than dropping it.
                            item.setSource(SourceModelParser.INSTANCE.parseSource(sourceJson));
                        } catch (Exception je) {
                            // an unparsable source is ignored
                        }
                    }
                    // At most one comment is built. user._id, user.username and payload.message
                    // are required, and if any is missing the whole item is dropped. The emoji
                    // defaults to "".
                    if(lastComment != null) {
                        JSONObject userJson = lastComment.getJSONObject("user");
                        ProfileItem profile = new ProfileItem();
                        profile.setUid(userJson.getString("_id"));
                        profile.setUsername(userJson.getString("username"));

                        String comment = lastComment.getJSONObject("payload").getString("message");
                        String emoji = lastComment.getJSONObject("payload").optString("emoji", "");
                        comments.add(new CommentModel(profile, comment, emoji));
                    }
                    item.setComments(comments);

                    List<ProfileItem> users = new ArrayList<>();
                    JSONArray connections = itemJson.optJSONArray("connections");
                    if(connections != null && connections.length() > 0) {
                        JSONObject userJson;
                        ProfileItem profile;
                        // Non-object entries are skipped; an entry missing _id or username drops
                        // the whole item.
                        for(int userIndex = 0; userIndex < connections.length(); userIndex++) {
                            userJson = connections.optJSONObject(userIndex);
                            if(userJson != null) {
                                profile = new ProfileItem();
                                profile.setUid(userJson.getString("_id"));
                                profile.setUsername(userJson.getString("username"));
                                profile.setFirstName(userJson.optString("firstName"));
                                profile.setLastName(userJson.optString("lastName"));
                                users.add(profile);
                            }
                        }
                    }
                    List<String> tags = new ArrayList<>();
                    JSONArray tagsArray = itemJson.optJSONArray("metaTags");
                    if(tagsArray != null && tagsArray.length() > 0) {
                        for(int tagIndex = 0; tagIndex < tagsArray.length(); tagIndex++) {
                            tags.add(tagsArray.getString(tagIndex));
                        }
                    }
                    item.setMetaTags(tags);
                    item.setConnections(users);
                    item.setTotalConnectionCount(itemJson.optInt("totalConnectionCount"));
                    // Counts are indexed in step with DomainConstants.EMOTIONS_TAGS; a missing
                    // count object or tag leaves that slot at 0.
                    int[] amounts = new int[DomainConstants.EMOTIONS_TAGS.length];
                    JSONObject counts = itemJson.optJSONObject("count");
                    if(counts != null) {
                        for(int amountIndex = 0; amountIndex < amounts.length; amountIndex++) {
                            amounts[amountIndex] = counts.optInt(DomainConstants.EMOTIONS_TAGS[amountIndex], 0);
                        }
                    }
                    item.setReactionsAmounts(amounts);

                    result.add(item);
                } catch (Exception e){
                    FdLog.e(TAG, e);
                }
            }
        } catch (JSONException je) {
            FdLog.e(TAG, je);
        }
        return result;
    }

    /**
     * Appends ext items whose id is not in base after base's own order, and copies title and icon
     * from an ext item onto the base item with the same id. Those base objects are changed in
     * place, so the caller's server items are updated too.
     */
    private List<RemoteVideoItemDescription> mergeVideoLists(List<RemoteVideoItemDescription> base, List<RemoteVideoItemDescription> ext, int limit) {
        List<RemoteVideoItemDescription> result;
        if(base == null || ext == null) {
            // If one list is null, the other is returned as is (not copied); if both are null, the
            // result is null.
            result =  base == null ? (ext != null ? ext : null) : base;
        } else {
            List<RemoteVideoItemDescription> original = new ArrayList<>(base);

            Map<String, RemoteVideoItemDescription> originalTitles = new HashMap<>();
            for(RemoteVideoItemDescription v : base) {
                // Keyed by getId; when two base items share an id, the later one is the one ext
                // updates.
                originalTitles.put(v.getId(), v);
            }

            RemoteVideoItemDescription vr;
            int originalCount = base.size();
            for(RemoteVideoItemDescription v : ext) {
                // originalCount is fixed at base.size(), so the loop stops early only when base
                // alone fills the limit; otherwise every new ext item is appended and the list is
                // cut below.
                if(limit > 0 && originalCount >= limit) {
                    break;
                }

                vr = originalTitles.get(v.getId());
                if(vr == null) {
                    original.add(v);
                } else {
                    vr.setTitle(v.getTitle());
                    vr.setIcon(v.getIcon());
                }
            }
            result = original;
        }
        // For example, 6 base items plus 20 new ones with limit 20 give 26, and the first 20 are
        // kept; a limit of 0 or less disables the cap.
        if(limit > 0 && result != null && result.size() > limit) {
            result = result.subList(0, limit);
        }
        return result;
    }
}
