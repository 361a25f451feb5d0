/*
 * Bundles many unrelated jobs behind one class whose six generic fields change meaning with the
 * constructor that filled them. The jobs are a stored topic-operation queue, key serialization
 * checks, a TTML cue builder over sorted event times, and an account-update chain that posts
 * "/setAccountInfo". It also serves as dependency factories, fetches messaging tokens, schedules
 * transport events, caches tokens with an integrity-token or reCAPTCHA fallback, and sets request
 * headers. The kind field, fixed per constructor, picks the branch taken in g, get and zza_2.
 * Every method casts the fields to the types its constructor stored, so calling a method on an
 * object built by a different constructor fails with a ClassCastException or reads null.
 */
package app.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.internal.firebase_auth_api.b2_2;
import com.google.android.gms.internal.firebase_auth_api.c1_2;
import com.google.android.gms.internal.firebase_auth_api.d5;
import com.google.android.gms.internal.firebase_auth_api.f2_2;
import com.google.android.gms.internal.firebase_auth_api.f4;
import com.google.android.gms.internal.firebase_auth_api.h7_2;
import com.google.android.gms.internal.firebase_auth_api.l1_2;
import com.google.android.gms.internal.firebase_auth_api.m2;
import com.google.android.gms.internal.firebase_auth_api.n1_2;
import com.google.android.gms.internal.firebase_auth_api.o2_2;
import com.google.android.gms.internal.firebase_auth_api.p3_2;
import com.google.android.gms.internal.firebase_auth_api.q2_2;
import com.google.android.gms.internal.firebase_auth_api.q3_2;
import com.google.android.gms.internal.firebase_auth_api.r1_2;
import com.google.android.gms.internal.firebase_auth_api.r3;
import com.google.android.gms.internal.firebase_auth_api.s2_2;
import com.google.android.gms.internal.firebase_auth_api.v3_2;
import com.google.android.gms.internal.firebase_auth_api.v4_2;
import com.google.android.gms.internal.firebase_auth_api.w3_2;
import com.google.android.gms.internal.firebase_auth_api.x2_2;
import com.google.android.gms.internal.firebase_auth_api.y2_2;
import com.google.android.gms.internal.firebase_auth_api.z6_2;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRegistrar;

import app.auth.handlers.MultiTaskHandler;
import appmodule.AppModule;
import async.DispatcherContext;
import backends.BackendRegistry;
import binding.BindingFactory;
import binding.BindingProvider;
import bridge.BridgeOptions;
import bridge.CallbackRegistry;
import bridge.HostCallbacks;
import bridge.LazyChannelHandler;
import captions.Cue;
import captions.CueBuilder;
import channel.ChannelHandler;
import channel.ChannelHost;
import common.Checks;
import components.ComponentContainer;
import components.ComponentFactory;
import components.Qualified;
import core.AppInstance;
import errors.ErrorStatus;
import execution.TaskExecutor;
import heartbeat.HeartbeatController;
import heartbeat.HeartbeatSource;
import heartbeat.HeartbeatTask;
import installations.InstallationsApi;
import installations.InstallationsClient;
import jobs.ScheduledTask;
import messaging.GmsMetadata;
import messaging.MessagingExecutors;
import messaging.TokenContinuation;
import playback.SearchUtil;
import provision.Provider;
import provision.ProviderFactory;
import recaptcha.AttestationResult;
import recaptcha.RecaptchaConfig;
import recaptcha.RecaptchaFallback;
import request.AccountUpdateRequest;
import rpc.RpcContinuation;
import rpcclient.RpcClient;
import scheduling.DefaultScheduler;
import sessions.SessionContext;
import sessions.SessionInfo;
import sessions.SessionLifecycle;
import sessions.SessionService;
import sessionsettings.RemoteSettings;
import sessionsettings.SettingsCache;
import sessionsettings.SettingsFetcher;
import sessionsettings.SettingsRepository;
import storage.EventStore;
import subtitles.Subtitle;
import supply.InstanceSupplier;
import support.Failures;
import support.WorkScheduler;
import transport.EncodedPayload;
import transport.Event;
import transport.EventBuilder;
import transport.TransportContext;
import transport.TransportRuntime;
import transportapi.Encoding;
import transportapi.EventRequest;
import transportapi.ProductData;
import transportapi.ScheduleCallback;
import transportapi.Transformer;
import ttml.RemovableSpan;
import ttml.TtmlNode;
import ttml.TtmlRegion;
import wrap.CallbackWrapper;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Implements several callback and factory interfaces at once; which of them a given instance can
 * serve depends on the constructor used, since each method reads the fields in its own layout.
 */
public final class TaskDispatcher implements ComponentFactory, OnCompleteListener, x2_2, Subtitle, ProviderFactory, BindingFactory {
    /**
     * Branch selector set once by each constructor: 3, 4 and 5 for the account-update steps, 11
     * and 12 for the session factories in get, and other values for the remaining layouts; the
     * six-argument constructor takes it from the caller.
     */
    public final int kind;
    /**
     * Final, so it cannot be swapped after construction; besides holding data it serves as the
     * lock object in loadQueue, getPendingTask and isEnforced.
     */
    public final Object owner;
    /**
     * Mutable because some layouts fill it lazily, for example addHeaders, which creates its
     * header source here on first use.
     */
    public Object payload;
    /**
     * Also written lazily by getLazyProvider, which caches its handler here.
     */
    public Object settings;
    public Object context;
    /**
     * Cleared to null by addHeaders after the locale header is written.
     */
    public Object extra;

    /**
     * Builds a kind 9 queue and fills its deque from the preference stored under
     * "topic_operation_queue", split on ",". Example: a stored "a,b," splits with limit -1 into
     * "a", "b" and "", and the empty piece is skipped, giving [a, b]. An empty value, or one with
     * no comma at all, returns the queue empty.
     */
    public static TaskDispatcher loadQueue(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor executor) {
        TaskDispatcher dispatcher = new TaskDispatcher(sharedPreferences, executor);
        // The deque is the lock, so the whole read runs under the same monitor that other users of
        // this deque can hold.
        synchronized (dispatcher.context) {
            ((ArrayDeque) dispatcher.context).clear();
            String string = ((SharedPreferences) dispatcher.owner).getString((String) dispatcher.payload, "");
            if (TextUtils.isEmpty(string)) {
                return dispatcher;
            } else if (!string.contains((String) dispatcher.settings)) {
                return dispatcher;
            } else {
                // A limit of -1 keeps trailing empty strings instead of dropping them; the isEmpty
                // check below then discards them.
                String[] strings = string.split((String) dispatcher.settings, -1);
                if (strings.length == 0) {
                    Log.e("FirebaseMessaging", "Corrupted queue. Please check the queue contents and item separator provided");
                }
                for (String str : strings) {
                    if (!TextUtils.isEmpty(str)) {
                        ((ArrayDeque) dispatcher.context).add(str);
                    }
                }
                return dispatcher;
            }
        }
    }

    /**
     * Always returns a non-null exception: the task's own when it has one, otherwise a new
     * ExecutionException wrapping a RuntimeException, so callers can fail a result even when the
     * task carries no cause.
     */
    public static Exception getTaskException(Task task) {
        if (task.getException() != null) {
            return task.getException();
        }
        return new ExecutionException(new RuntimeException("Unexpected Error"));
    }

    /**
     * Writes the class simple name, the message and the full stack trace as one error line.
     */
    public static void logThrowable(Throwable th) {
        Log.e("WebChromeClientImpl", "" + th.getClass().getSimpleName() + ", Message: " + th.getMessage() + ", Stacktrace: " + Log.getStackTraceString(th));
    }

    /**
     * Validates the pairing of idRequirement and output prefix, then builds a kind 7 holder of the
     * five values. A non-null idRequirement with the RAW prefix is rejected; a null idRequirement
     * is allowed only with RAW. The method returns null only if Failures.securityFailure returns
     * instead of throwing.
     */
    public static TaskDispatcher createKeySerialization(String typeUrl, d5 value, z6_2 keyMaterialType, h7_2 outputPrefixType, Integer idRequirement) throws GeneralSecurityException {
        h7_2 rawPrefix = h7_2.e;
        if (idRequirement != null && outputPrefixType.equals(rawPrefix)) {
            Failures.securityFailure("Cannot set idRequirement for OutputPrefixType RAW");
        } else {
            if (idRequirement != null || outputPrefixType.equals(rawPrefix)) {
                // Only printable ASCII is allowed in the type URL
                for (int i = 0; i < typeUrl.length(); i++) {
                    char charAt = typeUrl.charAt(i);
                    // The accepted range '!' to '~' is printable ASCII without the space
                    // character, so "type.url/X" passes while "type url" throws at position 4.
                    if (charAt < '!' || charAt > '~') {
                        throw new GeneralSecurityException("typeURL " + typeUrl + " contains non-ascii character at position "
                                + i);
                    }
                }
                return new TaskDispatcher(typeUrl, value, keyMaterialType, outputPrefixType, idRequirement, 7);
            }
            Failures.securityFailure("Cannot have null idRequirement unless OutputPrefixType is RAW");
        }
        return null;
    }

    /**
     * Kind 4 layout: owner is the request, payload the user, settings the listener, context the
     * user info and extra the error callback; g case 4 and zza_2 case 4 read these slots. The
     * handler is only null-checked and is not stored.
     */
    public TaskDispatcher(c1_2 handler, AccountUpdateRequest request, q3_2 user, f2_2 listener, w3_2 userInfo, x2_2 callback) {
        kind = 4;
        owner = request;
        payload = user;
        settings = listener;
        context = userInfo;
        extra = callback;
        Objects.requireNonNull(handler);
    }

    @Override
    public int findIndex(long timestamp) {
        long[] timeValuesMs = (long[]) this.payload;
        int index = SearchUtil.binarySearchCeil(timeValuesMs, timestamp, false);
        return index < timeValuesMs.length ? index : -1;
    }

    @Override
    public Object create(ComponentContainer container) {
        return FirebaseAuthRegistrar._lambda$getComponents$0(
                (Qualified) this.owner,
                (Qualified) this.payload,
                (Qualified) this.settings,
                (Qualified) this.context,
                (Qualified) this.extra,
                container
        );
    }

    @Override
    public long valueAt(int index) {
        return ((long[]) payload)[index];
    }

    @Override
    public List buildItems(long timeMillis) {
        TtmlNode extractor = (TtmlNode) owner;
        Map regions = (Map) settings;
        HashMap regionNames = (HashMap) context;
        HashMap regionDataUris = (HashMap) extra;

        ArrayList regionMarkers = new ArrayList<>();
        // Both collections are filled under the node's regionId, so the extractor's own region is
        // the starting point for these calls.
        extractor.collectImageRegions(timeMillis, extractor.regionId, regionMarkers);
        TreeMap cues = new TreeMap<>();
        extractor.collectText(timeMillis, false, extractor.regionId, cues);
        // Styles are applied after the text is collected, because they work on the builders that
        // collectText placed in the map.
        extractor.applyStyles(timeMillis, regions, regionNames, extractor.regionId, cues);

        ArrayList result = new ArrayList<>();

        for (Object item : regionMarkers) {
            Pair marker = (Pair) item;
            String encodedBitmap = (String) regionDataUris.get(marker.second);
            // A marker whose data key has no stored image is skipped instead of producing an empty
            // cue.
            if (encodedBitmap == null) {
                continue;
            }
            byte[] data = Base64.decode(encodedBitmap, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Looks the region up without a null check, so every image marker's region id must
            // exist in regionNames.
            TtmlRegion region = (TtmlRegion) regionNames.get(marker.first);
            result.add(new Cue(null, null, null, bitmap, region.line, 0, region.lineAnchor, region.position, 0,
                    Integer.MIN_VALUE, -3.4028235E38F, region.width, region.height, false, -16777216,
                    region.verticalType, 0.0F, 0));
        }

        // Entries come from a TreeMap, so text cues are added in ascending key order.
        for (Map.Entry cueEntry : (Set<Map.Entry>) cues.entrySet()) {
            TtmlRegion region = (TtmlRegion) regionNames.get(cueEntry.getKey());
            CueBuilder cue = (CueBuilder) cueEntry.getValue();
            SpannableStringBuilder text = (SpannableStringBuilder) cue.text;

            // Removable spans are cut out before any whitespace is normalised, so spaces that
            // surrounded a removed span are collapsed by the loops below.
            for (RemovableSpan span : text.getSpans(0, text.length(), RemovableSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.replace(start, end, "");
            }

            // Collapses each run of spaces to one by deleting the extra count starting at the
            // first space. Example: "a   b" finds the space at 1, counts 2 more at 2 and 3,
            // deletes 1..3, and leaves "a b".
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == ' ') {
                    int spaceStart = i + 1;
                    int spaceEnd = spaceStart;
                    while (spaceEnd < text.length() && text.charAt(spaceEnd) == ' ') {
                        spaceEnd++;
                    }
                    int spaceCount = spaceEnd - spaceStart;
                    if (spaceCount > 0) {
                        text.delete(i, i + spaceCount);
                    }
                }
            }
            // Strips a single leading space; the pass above has already reduced any run to one.
            if (text.length() > 0 && text.charAt(0) == ' ') {
                text.delete(0, 1);
            }

            // Removes a space that starts a new line. After a deletion i is not moved back, but
            // since runs were already collapsed only one space can follow each newline.
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == '\n' && text.charAt(i + 1) == ' ') {
                    text.delete(i + 1, i + 2);
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == ' ') {
                text.delete(text.length() - 1, text.length());
            }

            // Removes a space just before a newline, then strips one trailing newline below.
            for (int i = 0; i < text.length() - 1; i++) {
                if (text.charAt(i) == ' ' && text.charAt(i + 1) == '\n') {
                    text.delete(i, i + 1);
                }
            }
            if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                text.delete(text.length() - 1, text.length());
            }

            // Text cues take line, anchor, position, size, text size and vertical layout from
            // their region; like the image loop, this needs every cue key to exist in regionNames.
            cue.line = region.line;
            cue.lineType = region.lineType;
            cue.lineAnchor = region.lineAnchor;
            cue.position = region.position;
            cue.size = region.width;
            cue.textSize = region.textSize;
            cue.textSizeType = region.textSizeType;
            cue.verticalType = region.verticalType;

            result.add(cue.build());
        }

        return result;
    }

    @Override
    public int size() {
        return ((long[]) payload).length;
    }

    @Override
    public void g(q2_2 response) {
        switch (this.kind) {
            case 3: {
                x2_2 callback = (x2_2) owner;
                List users = ((p3_2) response).a.a;
                if (users == null || users.isEmpty()) {
                    callback.zza_2("No users");
                    return;
                }
                c1_2 handler = (c1_2) extra;
                f2_2 listener = (f2_2) this.payload;
                w3_2 userInfo = (w3_2) settings;
                q3_2 user = (q3_2) users.get(0);
                AccountUpdateRequest request = (AccountUpdateRequest) context;
                Checks.notNull(userInfo);
                Checks.notNull(user);
                // The new kind 4 object keeps the same request, listener, user info and error
                // callback, so its g and zza_2 finish this same update.
                TaskDispatcher dispatcher = new TaskDispatcher(handler, request, user, listener, userInfo, callback);
                s2_2 provider = (s2_2) handler.b;
                m2 taskTransform = provider.a;
                // The request goes to the "/setAccountInfo" path built from the provider, with a
                // fresh f4 as the response object that the kind 4 step receives.
                o2_2.E(taskTransform.b("/setAccountInfo", provider.f), request, dispatcher, new f4(), (TaskDispatcher) taskTransform.b);
                return;
            }
            case 4: {
                q3_2 userFinal = (q3_2) this.payload;
                AccountUpdateRequest request = (AccountUpdateRequest) owner;
                f4 refreshResponse = (f4) response;

                Checks.notEmpty("EMAIL");
                // For each of email, display name and photo URL, a name listed in the deleted
                // attributes clears the field. Otherwise a non-null value in the request replaces
                // it, and a null value leaves the fetched value in place.
                r3 deletedAttributes = (r3) request.deletedAttributes;
                if (deletedAttributes.a.contains("EMAIL")) {
                    userFinal.b = null;
                } else {
                    String email = (String) request.email;
                    if (email != null) {
                        userFinal.b = email;
                    }
                }

                Checks.notEmpty("DISPLAY_NAME");
                if (deletedAttributes.a.contains("DISPLAY_NAME")) {
                    userFinal.d = null;
                } else {
                    String displayName = (String) request.displayName;
                    if (displayName != null) {
                        userFinal.d = displayName;
                    }
                }

                Checks.notEmpty("PHOTO_URL");
                if (deletedAttributes.a.contains("PHOTO_URL")) {
                    userFinal.e = null;
                } else {
                    String photoUrl = (String) request.photoUrl;
                    if (photoUrl != null) {
                        userFinal.e = photoUrl;
                    }
                }

                if (!TextUtils.isEmpty((String) request.password)) {
                    byte[] redactedBytes = "redacted".getBytes();
                    Checks.notEmpty(redactedBytes == null ? null : Base64.encodeToString(redactedBytes, 0));
                }

                Checks.notEmpty("delete_passkey");
                // A "delete_passkey" entry replaces the user's m field with v4_2.e; nothing else
                // about passkeys is changed here.
                if (deletedAttributes.a.contains("delete_passkey")) {
                    int passkeyFlag = b2_2.b;
                    v4_2 passkeyInfo = v4_2.e;
                    Checks.notNull(passkeyInfo);
                    userFinal.m = passkeyInfo;
                }

                // Rebuilds the user's f list from the response, so old entries are replaced, not
                // merged; a missing response list yields an empty one.
                r3 mfaInfoForFinal = refreshResponse.b;
                List mfaEntries = (mfaInfoForFinal == null) ? null : mfaInfoForFinal.a;
                List updatedMfaInfo = (mfaEntries == null) ? new ArrayList<>() : mfaEntries;
                userFinal.f = new r3(1);
                userFinal.f.a.addAll(updatedMfaInfo);

                f2_2 finalListener = (f2_2) settings;
                w3_2 updatedUserInfo = (w3_2) context;
                Checks.notNull(updatedUserInfo);
                String refreshToken = refreshResponse.c;
                String accessToken = refreshResponse.d;
                // New token data is used only when both tokens are non-empty; the expiry comes
                // from refreshResponse.e and the d value is carried over from the previous info.
                // Otherwise the original info is passed on unchanged.
                if (!TextUtils.isEmpty(refreshToken) && !TextUtils.isEmpty(accessToken)) {
                    updatedUserInfo = new w3_2(
                            accessToken,
                            refreshToken,
                            Long.valueOf(refreshResponse.e),
                            updatedUserInfo.d
                    );
                }
                finalListener.h(updatedUserInfo, userFinal);
                return;
            }
            default: {
                // Kind 5 path, which also runs for any kind other than 3 and 4: it builds a fresh
                // request that only names one entry to remove from the deleted providers, keyed by
                // the stored id token.
                n1_2 gatewayCaller = (n1_2) owner;
                List users2 = ((p3_2) response).a.a;
                if (users2 == null || users2.isEmpty()) {
                    gatewayCaller.zza_2("No users.");
                    return;
                }
                q3_2 user2 = (q3_2) users2.get(0);
                AccountUpdateRequest request2 = new AccountUpdateRequest(1);
                String localId = (String) settings;
                w3_2 userInfo2 = (w3_2) this.payload;
                String accountId = userInfo2.b;
                // Both the token and the local id must be non-empty before the request is sent.
                Checks.notEmpty(accountId);
                request2.idToken = accountId;
                Checks.notEmpty(localId);
                ((r3) request2.deletedProviders).a.add(localId);

                n1_2 gatewayCallerCopy = (n1_2) extra;
                f2_2 authListener = (f2_2) context;
                c1_2 handler2 = gatewayCallerCopy.d;
                Checks.notNull(user2);
                TaskDispatcher dispatcher2 = new TaskDispatcher(handler2, request2, user2, authListener, userInfo2, gatewayCaller);
                s2_2 provider2 = (s2_2) handler2.b;
                m2 taskTransform2 = provider2.a;
                o2_2.E(taskTransform2.b("/setAccountInfo", provider2.f), request2, dispatcher2, new f4(), (TaskDispatcher) taskTransform2.b);
                return;
            }
        }
    }

    @Override
    public Object get() {
        switch (this.kind) {
            case 11: {
                AppInstance app = (AppInstance) ((AppModule) owner).app;
                InstallationsApi installations = (InstallationsApi) ((Provider) this.payload).get();
                SettingsRepository settingsRepository = (SettingsRepository) ((Provider) this.settings).get();
                SessionLifecycle lifecycle = (SessionLifecycle) ((Provider) this.context).get();
                DispatcherContext dispatcherContext = (DispatcherContext) ((Provider) this.extra).get();
                return new SessionService(app, installations, settingsRepository, lifecycle, dispatcherContext);
            }
            case 12: {
                SessionContext sessionContext = (SessionContext) ((Provider) owner).get();
                InstallationsApi installations = (InstallationsApi) ((Provider) this.payload).get();
                SessionInfo sessionInfo = (SessionInfo) ((Provider) this.settings).get();
                SettingsFetcher fetcher = (SettingsFetcher) ((Provider) this.context).get();
                SettingsCache cache = (SettingsCache) ((Provider) this.extra).get();
                return new RemoteSettings(sessionContext, installations, sessionInfo, fetcher, cache);
            }
            default: {
                Executor executor = (Executor) ((BindingProvider) owner).get();
                BackendRegistry registry = (BackendRegistry) ((BindingProvider) this.payload).get();
                WorkScheduler workScheduler = (WorkScheduler) ((InstanceSupplier) this.settings).get();
                EventStore eventStore = (EventStore) ((BindingProvider) this.context).get();
                EventStore storeGuard = (EventStore) ((BindingProvider) this.extra).get();
                return new DefaultScheduler(executor, registry, workScheduler, eventStore, storeGuard);
            }
        }
    }

    /**
     * Creates the channel handler on the first call and caches it in settings, so later calls
     * return the same instance, which keeps a reference back to this object.
     */
    public ChannelHandler getLazyProvider() {
        LazyChannelHandler lazyProvider = (LazyChannelHandler) this.settings;
        if (lazyProvider == null) {
            lazyProvider = new LazyChannelHandler(this);
            this.settings = lazyProvider;
        }
        return lazyProvider;
    }

    /**
     * Reads the boolean manifest meta-data flag "firebase_messaging_installation_id_enabled" for
     * the app's package. It is false when the flag is absent, the meta-data bundle is null, there
     * is no package manager or the package is not found.
     */
    public boolean isInstallationIdEnabled() {
        AppInstance firebaseApp = (AppInstance) this.payload;
        // The application must be alive before its context is read; ensureAlive is called first
        // for that reason.
        firebaseApp.ensureAlive();
        Context context = firebaseApp.applicationContext;

        String flagName = "firebase_messaging_installation_id_enabled";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 128);
                BaseBundle metaData = appInfo.metaData;
                if (metaData != null && metaData.containsKey(flagName)) {
                    return appInfo.metaData.getBoolean(flagName);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Chooses between two token paths. With the installation flag on and a GMS version code of at
     * least 261200000, it gets the installation token without forcing a refresh and runs it
     * through two token continuations, steps 0 then 1. Otherwise it asks the RPC client for a
     * token using the sender id and an empty bundle.
     */
    public Task fetchMessagingToken() {
        boolean isInstallationIdAvailable = isInstallationIdEnabled();
        if (isInstallationIdAvailable && ((GmsMetadata) extra).getGmsVersionCode() >= 261200000) {
            // A new executor is created on every call and shared by both continuation steps of
            // that call.
            ExecutorService executor = MessagingExecutors.newTaskExecutor();
            Task getTokenTask = ((InstallationsClient) settings).getToken(false);
            return getTokenTask.continueWithTask(executor, new TokenContinuation(this, executor, 0))
                    .continueWithTask(executor, new TokenContinuation(this, executor, 1));
        }
        l1_2 client = (l1_2) context;

        Bundle extras = new Bundle();

        Task currentAuthTask = client.l(GmsMetadata.getSenderId((AppInstance) client.a), extras, isInstallationIdAvailable);
        return currentAuthTask.continueWith(new TaskExecutor(1), new RpcContinuation(client, 6));
    }

    /**
     * Activity.runOnUiThread runs the task at once when already on the UI thread; without an
     * Activity the task is always posted to the main looper queue and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        Context context = (Context) this.context;
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Wraps one request as a transport Event and hands it to the scheduler's executor. The payload
     * is converted by the stored transformer, and the destination is copied with the request's
     * priority. Event and uptime clocks are sampled at call time, so the event records when it was
     * sent, not when it runs. A null transformer calls Failures.nullFailure instead of sending.
     */
    public void sendRequest(EventRequest request, ScheduleCallback callback) {
        TransportRuntime transportContext = (TransportRuntime) extra;
        TransportContext destination = (TransportContext) owner;
        String backendName = (String) this.payload;
        Transformer destinationEncoder = (Transformer) this.context;

        if (destinationEncoder != null) {
            Encoding encoder = (Encoding) this.settings;
            DefaultScheduler sender = transportContext.scheduler;
            TransportContext event = destination.withPriority(request.priority);

            EventBuilder builder = new EventBuilder();
            HashMap metadata = new HashMap<>();
            builder.metadata = metadata;
            builder.eventMillis = transportContext.eventClock.getTime();
            builder.uptimeMillis = transportContext.uptimeClock.getTime();
            builder.transportName = backendName;
            builder.encodedPayload = new EncodedPayload(encoder, (byte[]) destinationEncoder.apply(request.payload));
            builder.code = null;

            // Copy the product id when the request carries product data
            ProductData code = request.productData;
            if (code != null) {
                builder.productId = code.productId;
            }

            Event sendRequest = builder.build();

            // The ScheduledTask takes the callback too, so the result of the schedule goes to that
            // callback, not to the return value.
            sender.executor.execute(new ScheduledTask(sender, event, callback, sendRequest, 3));
        } else {
            Failures.nullFailure("Null transformer");
        }
    }

    /**
     * Looks up a cached token task under the owner lock, which the kind 2 constructor creates as a
     * private object beside the map; it returns null when nothing is stored for the key.
     */
    public Task getPendingTask(String str) {
        synchronized (this.owner) {
            return (Task) ((HashMap) this.payload).get(str);
        }
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        RecaptchaFallback handler = (RecaptchaFallback) owner;
        TaskCompletionSource taskSetLatch = (TaskCompletionSource) payload;
        FirebaseAuth auth = (FirebaseAuth) settings;
        RecaptchaConfig recaptchaResult = (RecaptchaConfig) context;
        Activity activity = (Activity) extra;

        if (task.isSuccessful() && task.getResult() != null && !TextUtils.isEmpty(((IntegrityTokenResponse) task.getResult()).token())) {
            String ph = ((IntegrityTokenResponse) task.getResult()).token();
            // trySetResult is used so that a source already completed elsewhere is left unchanged
            // and no exception is thrown.
            taskSetLatch.trySetResult(new AttestationResult(null, ph, null));
            return;
        }

        // Fallback to reCAPTCHA
        StringBuilder sb = new StringBuilder("Play Integrity Token fetch failed, falling back to Recaptcha");
        sb.append(task.getException() == null ? "" : task.getException().getMessage());
        Log.e("e0", sb.toString());
        handler.useRecaptcha(auth, recaptchaResult, activity, taskSetLatch);
    }

    /**
     * Sets the identity, version, locale and heartbeat headers on a request. The package and
     * certificate source is created once and cached in payload. It calls Tasks.await, which blocks
     * and throws IllegalStateException on the main thread, so it must run on a background thread.
     * Example: a kind 6 object built with name "abc" sends X-Client-Version
     * "Android/Fallback/abc/FirebaseCore-Android".
     */
    public void addHeaders(HttpURLConnection httpURLConnection) {
        AppInstance firebaseApp = (AppInstance) this.context;
        String str = String.valueOf((String) settings).concat("/FirebaseCore-Android");
        if (((y2_2) this.payload) == null) {
            Context context = (Context) this.owner;
            payload = new y2_2(context, context.getPackageName());
        }
        httpURLConnection.setRequestProperty("X-Android-Package", ((y2_2) this.payload).b);
        httpURLConnection.setRequestProperty("X-Android-Cert", ((y2_2) this.payload).c);
        httpURLConnection.setRequestProperty("Accept-Language", o2_2.k());
        httpURLConnection.setRequestProperty("X-Client-Version", str);
        httpURLConnection.setRequestProperty("X-Firebase-Locale", (String) this.extra);
        firebaseApp.ensureAlive();
        httpURLConnection.setRequestProperty("X-Firebase-GMPID", firebaseApp.options.applicationId);
        String str2 = null;
        InterceptorDependencies controller = (InterceptorDependencies) firebaseApp.getComponent(InterceptorDependencies.class);
        if (controller != null) {
            HeartbeatSource provider = (HeartbeatSource) controller.heartbeats.get();
            if (provider != null) {
                try {
                    HeartbeatController heartbeats = (HeartbeatController) provider;
                    // Heartbeats are only read once the user has unlocked the device
                    str2 = (String) Tasks.await(!heartbeats.context.getSystemService(UserManager.class).isUserUnlocked()
                            ? Tasks.forResult("")
                            : Tasks.call(heartbeats.executor, new HeartbeatTask(heartbeats, 0)));
                } catch (ExecutionException | InterruptedException e) {
                    Log.w("LocalRequestInterceptor", "Unable to get heartbeats: ".concat(String.valueOf(e.getMessage())));
                    str2 = null;
                }
            }
        }
        httpURLConnection.setRequestProperty("X-Firebase-Client", str2);
        InterceptorDependencies appCheckController = (InterceptorDependencies) firebaseApp.getComponent(InterceptorDependencies.class);
        if (appCheckController == null || appCheckController.appCheck.get() == null) {
            if (!TextUtils.isEmpty(null)) {
                httpURLConnection.setRequestProperty("X-Firebase-AppCheck", null);
            }
            // The locale slot is cleared after use, so a later call sends a null X-Firebase-Locale
            // unless extra is set again first.
            extra = null;
            return;
        }
        Failures.fail();
    }

    /**
     * Reuses the cached token task for the key unless a refresh is forced or none is cached, then
     * chains RecaptchaFallback with the given action. Keys for which o2_2.q returns true are
     * mapped to "*", so they all share one entry.
     */
    public Task getRecaptchaToken(String mode, Boolean boolean2, RecaptchaAction recaptchaAction) {
        if (o2_2.q(mode)) {
            mode = "*";
        }
        Task tokenTask = getPendingTask(mode);
        if (boolean2.booleanValue() || tokenTask == null) {
            tokenTask = fetchUserToken(mode, boolean2);
        }
        return tokenTask.continueWithTask(new RecaptchaFallback(this, recaptchaAction));
    }


    /**
     * With bool false a cached task for the key is returned directly. With bool true, or when no
     * task is cached, a new task is started from the auth instance's k value and continued by a
     * MultiTaskHandler step that is given this object and the key.
     */
    public Task fetchUserToken(String str, Boolean bool) {
        if (o2_2.q(str)) {
            str = "*";
        }
        if (!bool.booleanValue()) {
            Task task = getPendingTask(str);
            if (task != null) {
                return task;
            }
        }
        FirebaseAuth firebaseAuth = (FirebaseAuth) this.extra;
        MultiTaskHandler multiTaskHandler = firebaseAuth.e;
        String str2 = firebaseAuth.k;
        Objects.requireNonNull(multiTaskHandler);
        return multiTaskHandler.execute(new r1_2(str2)).continueWithTask(new MultiTaskHandler(this, str, 19, false));
    }

    /**
     * True only when the stored config has "PHONE_PROVIDER" set to exactly "AUDIT"; a null config
     * or missing key gives false. Unlike isEnforced it reads without taking the owner lock.
     */
    public boolean isAuditPhoneProvider() {
        v3_2 userInfo = (v3_2) settings;
        if (userInfo != null) {
            String providerValue = userInfo.a("PHONE_PROVIDER");
            if (providerValue != null) {
                return providerValue.equals("AUDIT");
            }
        }
        return false;
    }

    /**
     * Treats both "ENFORCE" and "AUDIT" as enforced, and a null config or missing key as not
     * enforced, reading under the owner lock.
     */
    public boolean isEnforced(String key) {
        synchronized (owner) {
            v3_2 config = (v3_2) settings;
            if (config != null) {
                String value = config.a(key);
                if (value != null) {
                    return value.equals("ENFORCE") || value.equals("AUDIT");
                }
            }
            return false;
        }
    }

    @Override
    public void zza_2(String errorMessage) {
        switch (kind) {
            case 3:
                ((x2_2) owner).zza_2(errorMessage);
                return;

            case 4:
                ((x2_2) extra).zza_2(errorMessage);
                return;

            default:
                ((f2_2) context).o(ErrorStatus.fromMessage(errorMessage));
                return;
        }
    }

    /**
     * Kind 3 layout that g case 3 reads: owner is the error callback, payload the listener,
     * settings the user info, context the request and extra the non-null handler.
     */
    public TaskDispatcher(AccountUpdateRequest request, c1_2 handler, f2_2 listener, x2_2 callback, w3_2 userInfo) {
        kind = 3;
        owner = callback;
        payload = listener;
        settings = userInfo;
        context = request;
        Objects.requireNonNull(handler);
        extra = handler;
    }

    /**
     * Kind 8 layout used by fetchMessagingToken: it builds an RpcClient for owner and keeps the
     * app, installations, auth client and metadata. fetchMessagingToken casts the installations
     * slot to InstallationsClient, so it must be one.
     */
    public TaskDispatcher(Context context, AppInstance firebaseApp, InstallationsApi subscription, l1_2 authClient, GmsMetadata assetManager) {
        kind = 8;
        com.google.android.gms.common.api.a_2 apiOptions = com.google.android.gms.common.api.b_2.i;
        com.google.android.gms.common.api.h_2 clientSettings = com.google.android.gms.common.api.h_2.c;
        MultiTaskHandler api = RpcClient.DEFAULT_API;
        RpcClient client = new RpcClient(context, api, apiOptions, clientSettings);
        owner = client;
        payload = firebaseApp;
        settings = subscription;
        this.context = authClient;
        extra = assetManager;
    }

    /**
     * Kind 6 layout used by addHeaders: context and app are required to be non-null, and the
     * client-version prefix is built from the name, while payload and extra stay null until set.
     */
    public TaskDispatcher(Context context, AppInstance firebaseApp, String name) {
        kind = 6;
        Checks.notNull(context);
        owner = context;
        Checks.notNull(firebaseApp);
        this.context = firebaseApp;
        settings = "Android/Fallback/".concat(name);
    }

    /**
     * Kind 5 layout read by the default branches of g and zza_2; both n1_2 values are kept because
     * the handler comes from gatewayCallerCopy while errors go to gatewayCaller.
     */
    public TaskDispatcher(n1_2 gatewayCallerCopy, n1_2 gatewayCaller, w3_2 userInfo, String localId, f2_2 authListener) {
        kind = 5;
        owner = gatewayCaller;
        payload = userInfo;
        settings = localId;
        context = authListener;
        extra = gatewayCallerCopy;
    }

    /**
     * Kind 2 layout for token caching: a private lock object in owner, an empty task map in
     * payload, the app in context and the auth instance in extra.
     */
    public TaskDispatcher(AppInstance app, FirebaseAuth firebaseAuth) {
        kind = 2;
        owner = new Object();
        payload = new HashMap<>();
        context = app;
        extra = firebaseAuth;
    }

    /**
     * Kind 16 layout: the host is wrapped first in HostCallbacks, then in a CallbackWrapper, and
     * then stored in a CallbackRegistry.
     */
    public TaskDispatcher(ChannelHost subscription, Context context, BridgeOptions provider) {
        kind = 16;
        Objects.requireNonNull(subscription);
        owner = subscription;
        HostCallbacks lifecycleEvent = new HostCallbacks(subscription);
        CallbackWrapper wrapper = new CallbackWrapper(lifecycleEvent);
        payload = new CallbackRegistry(wrapper);
        this.context = context;
        extra = provider;
    }

    /**
     * General layout that stores all six values as given, with the kind chosen by the caller, for
     * example kind 7 from createKeySerialization.
     */
    public TaskDispatcher(Object owner, Object payload, Object settings, Object context, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.settings = settings;
        this.context = context;
        this.extra = extra;
    }

    /**
     * Kind 9 layout: loadQueue depends on the fixed key in payload, the "," separator in settings
     * and the deque in context; the executor is kept in extra.
     */
    public TaskDispatcher(SharedPreferences sharedPreferences, ScheduledThreadPoolExecutor executor) {
        kind = 9;
        context = new ArrayDeque<>();
        owner = sharedPreferences;
        payload = "topic_operation_queue";
        settings = ",";
        extra = executor;
    }

    /**
     * Kind 10 layout: the region map is wrapped read-only before use, and the event times are
     * gathered into a TreeSet. The set sorts and removes duplicates, so [2000, 0, 2000] becomes
     * the array [0, 2000] that findIndex, valueAt and size read.
     */
    public TaskDispatcher(TtmlNode extractor, HashMap regions, HashMap regionNames, HashMap regionDataUris) {
        kind = 10;
        owner = extractor;
        context = regionNames;
        extra = regionDataUris;
        settings = Collections.unmodifiableMap(regions);
        TreeSet orderedMetas = new TreeSet();

        extractor.collectEventTimes(orderedMetas, false);

        long[] array = new long[orderedMetas.size()];
        Iterator iterator = orderedMetas.iterator();
        int metaCount = 0;
        while (iterator.hasNext()) {
            array[metaCount++] = ((Long) iterator.next()).longValue();
        }
        payload = array;
    }
}
