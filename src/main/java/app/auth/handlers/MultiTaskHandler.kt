/*
 * Packs many unrelated callback roles into one object. Each role is picked by the integer taskType
 * fixed at construction, and two untyped slots, primaryTaskHandler and listenerOrData, hold
 * whatever that role needs. Every interface override switches on taskType and casts the slots, so
 * an instance only works for the methods whose branch matches both its type and its slot contents;
 * anything else fails with a ClassCastException. Other helpers such as dump, getTrackOutput,
 * async, completeWith and linkCredential ignore taskType and assume a particular slot layout. For
 * example, linkCredential routes every call through async, which needs an Executor in
 * listenerOrData, while completeWith needs a TaskCompletionSource there.
 */
package app.auth.handlers

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Pair

import androidx.lifecycle.a0_2
import androidx.lifecycle.n_2
import androidx.lifecycle.v0_2
import androidx.lifecycle.v_2

import app.delegate.CollisionException
import app.delegate.Credential
import app.delegate.FactorHints
import app.delegate.FactorInfo
import app.delegate.LinkCredential
import app.delegate.MultiFactorException
import app.delegate.PasswordCredential
import app.delegate.PhoneCredential
import app.delegate.PhoneFactorInfo
import app.delegate.TaskDispatcher
import app.delegate.TokenResult
import app.delegate.TotpFactorInfo
import app.delegate.UserCallback

import app.dispatch.SampleQueue
import app.dispatch.ViewModelResolver

import authapi.ApiHolder

import authstate.AuthMetadata
import authstate.AuthUser
import authstate.AuthUserInfo
import authstate.FactorResolution
import authstate.FactorSession
import authstate.RecaptchaException

import callbacks.CallbackTarget

import catching.CatchAction

import com.google.android.gms.auth.api.identity.AuthorizationRequest
import com.google.android.gms.auth.api.identity.ClearTokenRequest
import com.google.android.gms.auth.api.identity.RevokeAccessRequest
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.j_2
import com.google.android.gms.common.api.internal.m_2
import com.google.android.gms.internal.firebase_auth_api.a3_2
import com.google.android.gms.internal.firebase_auth_api.a4_2
import com.google.android.gms.internal.firebase_auth_api.b7_2
import com.google.android.gms.internal.firebase_auth_api.c1_2
import com.google.android.gms.internal.firebase_auth_api.f2_2
import com.google.android.gms.internal.firebase_auth_api.h4_2
import com.google.android.gms.internal.firebase_auth_api.i1_2
import com.google.android.gms.internal.firebase_auth_api.i2_2
import com.google.android.gms.internal.firebase_auth_api.i4_2
import com.google.android.gms.internal.firebase_auth_api.i8_2
import com.google.android.gms.internal.firebase_auth_api.k4_2
import com.google.android.gms.internal.firebase_auth_api.m3_2
import com.google.android.gms.internal.firebase_auth_api.m4_2
import com.google.android.gms.internal.firebase_auth_api.md
import com.google.android.gms.internal.firebase_auth_api.nd
import com.google.android.gms.internal.firebase_auth_api.o2_2
import com.google.android.gms.internal.firebase_auth_api.q2_2
import com.google.android.gms.internal.firebase_auth_api.q3_2
import com.google.android.gms.internal.firebase_auth_api.r1_2
import com.google.android.gms.internal.firebase_auth_api.r2_2
import com.google.android.gms.internal.firebase_auth_api.u4_2
import com.google.android.gms.internal.firebase_auth_api.ua_2
import com.google.android.gms.internal.firebase_auth_api.v2_2
import com.google.android.gms.internal.firebase_auth_api.v3_2
import com.google.android.gms.internal.firebase_auth_api.w1_2
import com.google.android.gms.internal.firebase_auth_api.w2_2
import com.google.android.gms.internal.firebase_auth_api.w3_2
import com.google.android.gms.internal.firebase_auth_api.x1_2
import com.google.android.gms.internal.firebase_auth_api.x2_2
import com.google.android.gms.internal.firebase_auth_api.y1_2
import com.google.android.gms.internal.firebase_auth_api.y3_2
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.internal.GenericIdpActivity
import com.google.firebase.auth.internal.RecaptchaActivity

import common.Preconditions

import coroutines.JobChecks

import errors.Failures

import extractor.DiscardingTrackOutput
import extractor.TrackOutput

import firebase.AppException
import firebase.FirebaseAppHandle

import flow.DropWhileCollector
import flow.Flow
import flow.FlowCollector
import flow.FlowExceptions
import flow.TakeWhileCollector
import flow.ThrowingCollector

import flowinternal.AbortFlowException
import flowinternal.SafeCollector

import flowops.CompletionAction
import flowops.DropPredicate
import flowops.StartAction
import flowops.TakePredicate

import identity.AuthorizationGmsClient
import identity.AuthorizationService
import identity.CallOptions
import identity.IdentityApiClient
import identity.ParcelWriter
import identity.ResultCallbackStub
import identity.SignInGmsClient
import identity.SignInService
import identity.StatusCallbackStub

import inject.InstanceProvider
import inject.Provider

import media.MediaLog

import scheduling.EventStorage
import scheduling.StoreComponent
import scheduling.StoreSettings

import signin.BeginSignInParams
import signin.SignInIntentParams

import statuses.StatusFactory

import time.ClockSource

import util.CollectionUtils

import java.io.PrintWriter
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.Executor

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.ShortBufferException

import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.p_2

/**
 * The overrides of then, onComplete, accept, collect, g, zza_2 and toString all dispatch on
 * taskType. Some branches are reached through the else arm, so an unexpected type lands in
 * whichever role is listed last rather than failing at the switch.
 */
class MultiTaskHandler : Flow, Provider, Continuation<Any?, Any?>, j_2, OnCompleteListener<Any?>, md, x2_2 {

    /**
     * Selects the branch in every dispatching method. The constructors fix it at 8, 22, 20, 28 or
     * 0, or copy a caller-supplied value; it never changes afterwards.
     */
    @JvmField
    val taskType: Int

    /**
     * Role-dependent slot. Depending on the type it holds a callback, a request, a Bundle, an
     * IntArray, a Flow, an activity or a tenant string. Readers cast it without checking.
     */
    @JvmField
    var primaryTaskHandler: Any? = null

    /**
     * Second role-dependent slot, cast without checks just like primaryTaskHandler. Some roles
     * swap which slot holds the callback, for example type 25 compared with types 24 and 26.
     */
    @JvmField
    var listenerOrData: Any? = null

    /**
     * Type 8: builds the provider sign-in parameter Bundle in primaryTaskHandler. listenerOrData
     * holds the custom-parameter Bundle, and that same object is the one passed to putBundle. This
     * is why putAllStrings, which writes into listenerOrData, adds entries to the Bundle stored
     * under the custom-params key.
     */
    constructor(providerId: String?, auth: FirebaseAuth) {
        this.taskType = 8
        val params = Bundle()
        this.primaryTaskHandler = params
        val customParams = Bundle()
        this.listenerOrData = customParams
        val app = auth.a
        // checkNotDeleted runs before each read of the app's options or name, so a deleted app
        // fails here instead of yielding stale values.
        app.checkNotDeleted()
        params.putString("com.google.firebase.auth.KEY_API_KEY", app.options.apiKey)
        params.putString("com.google.firebase.auth.KEY_PROVIDER_ID", providerId)
        params.putBundle("com.google.firebase.auth.KEY_PROVIDER_CUSTOM_PARAMS", customParams)
        params.putString("com.google.firebase.auth.internal.CLIENT_VERSION", r2_2.c().e())
        params.putString("com.google.firebase.auth.KEY_TENANT_ID", auth.c())
        val appForName = auth.a
        appForName.checkNotDeleted()
        params.putString("com.google.firebase.auth.KEY_FIREBASE_APP_NAME", appForName.name)
        params.putString("com.google.firebase.auth.KEY_CUSTOM_AUTH_DOMAIN", auth.A)
    }

    /**
     * Generic form: the first argument goes to primaryTaskHandler and the second to
     * listenerOrData.
     */
    constructor(type: Int, first: Any?, second: Any?) {
        this.taskType = type
        this.primaryTaskHandler = first
        this.listenerOrData = second
    }

    /**
     * The argument order is reversed relative to the three-argument form: the leading value goes
     * to listenerOrData and the next to primaryTaskHandler. The Boolean only selects this
     * overload.
     */
    constructor(second: Any?, first: Any?, type: Int, marker: Boolean) {
        this.taskType = type
        this.primaryTaskHandler = first
        this.listenerOrData = second
    }

    /**
     * The leading argument is not stored. first and second map to the slots in the usual order.
     */
    constructor(ignored: Any?, first: Any?, second: Any?, type: Int) {
        this.taskType = type
        this.primaryTaskHandler = first
        this.listenerOrData = second
    }

    /**
     * Type 22: the completion source and its manager are kept together, so the else branch of
     * onComplete can remove exactly this source from the manager's b collection.
     */
    constructor(manager: m_2, taskCompletionSource: TaskCompletionSource<*>?) {
        this.taskType = 22
        this.primaryTaskHandler = taskCompletionSource
        this.listenerOrData = manager
    }

    /**
     * Type 20: the label goes to listenerOrData and the callback target to primaryTaskHandler. The
     * api argument is not stored.
     */
    constructor(label: String?, target: CallbackTarget?, api: com.google.android.gms.common.api.c_2?) {
        this.taskType = 20
        this.listenerOrData = label
        this.primaryTaskHandler = target
    }

    /**
     * Uses TYPE_DEFAULT (28). Both slots stay null until a caller assigns them.
     */
    constructor() {
        this.taskType = TYPE_DEFAULT
    }

    /**
     * Type 0 (loader manager): the owner goes to primaryTaskHandler, and listenerOrData receives
     * the LoaderViewModel resolved from the store. The key is the default-key prefix plus the
     * class's canonical name, so repeated construction against the same store resolves the same
     * model. dump and toString rely on this layout.
     */
    constructor(owner: n_2?, store: v0_2?) {
        this.taskType = 0
        this.primaryTaskHandler = owner
        val resolver = ViewModelResolver(store, LoaderViewModel.FACTORY)
        val canonicalName = LoaderViewModel::class.java.canonicalName
        // canonicalName is null only for local or anonymous classes, which cannot form the key.
        if (canonicalName == null) {
            Failures.raiseIllegalArgument("Local and anonymous classes can not be ViewModels")
            throw NullPointerException()
        }
        this.listenerOrData = resolver.resolve(
            LoaderViewModel::class.java,
            "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        ) as LoaderViewModel
    }

    // Short inputs go to the first primitive, longer ones to the second.
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        ShortBufferException::class
    )
    override fun a(bytes: ByteArray, count: Int): ByteArray {
        // The boundary is inclusive: a 64-byte input goes to the nd primitive in
        // primaryTaskHandler, while a 65-byte input goes to the y3_2 primitive in listenerOrData.
        // count is passed through unchanged.
        if (bytes.size <= 64) {
            return (primaryTaskHandler as nd).a(bytes, count)
        }
        return (listenerOrData as y3_2).a(bytes, count)
    }

    /**
     * Starts a remote identity call. primaryTaskHandler must be the IdentityApiClient and
     * listenerOrData the request matching the branch. Each branch writes the callback binder, the
     * request and the call options into the parcel in that order and sends it with a transaction
     * code. Parcel contents are read positionally, so the write order and the code must stay
     * paired with the service method.
     */
    override fun accept(client: Any?, taskCompletionSource: Any?) {
        when (taskType) {
            12 -> {
                val apiClient = primaryTaskHandler as IdentityApiClient
                val source = taskCompletionSource as TaskCompletionSource<*>?
                val gmsClient = client as AuthorizationGmsClient
                // Types 12 and 13 use the same status stub class with different third arguments (1
                // and 2) and different transaction codes (3 and 4). Each pair has to move
                // together.
                val callback = StatusCallbackStub(apiClient, source, 1)
                val service = gmsClient.h() as AuthorizationService
                val revokeAccessRequest = listenerOrData as RevokeAccessRequest?
                val options = CallOptions.create()
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, revokeAccessRequest)
                ParcelWriter.writeParcelable(parcel, options)
                service.transact(parcel, 3)
                return
            }

            13 -> {
                val apiClient = primaryTaskHandler as IdentityApiClient
                val source = taskCompletionSource as TaskCompletionSource<*>?
                val gmsClient = client as AuthorizationGmsClient
                val callback = StatusCallbackStub(apiClient, source, 2)
                val service = gmsClient.h() as AuthorizationService
                val clearRequest = listenerOrData as ClearTokenRequest?
                val options = CallOptions.create()
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, clearRequest)
                ParcelWriter.writeParcelable(parcel, options)
                service.transact(parcel, 4)
                return
            }

            14 -> {
                val apiClient = primaryTaskHandler as IdentityApiClient
                val source = taskCompletionSource as TaskCompletionSource<*>?
                val gmsClient = client as AuthorizationGmsClient
                // Types 14, 15 and the else branch reply through ResultCallbackStub. Type 14 uses
                // the authorization service with code 1, while 15 and the else branch use the
                // sign-in service.
                val callback = ResultCallbackStub(apiClient, source)
                val service = gmsClient.h() as AuthorizationService
                val authorizationRequest = listenerOrData as AuthorizationRequest?
                val options = CallOptions.create()
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, authorizationRequest)
                ParcelWriter.writeParcelable(parcel, options)
                service.transact(parcel, 1)
                return
            }

            15 -> {
                val apiClient = primaryTaskHandler as IdentityApiClient
                val source = taskCompletionSource as TaskCompletionSource<*>?
                val gmsClient = client as SignInGmsClient
                val callback = ResultCallbackStub(apiClient, source, 1)
                val service = gmsClient.h() as SignInService
                val request = listenerOrData as SignInIntentParams?
                val options = CallOptions.create()
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                ParcelWriter.writeParcelable(parcel, options)
                service.transact(parcel, 3)
                return
            }

            else -> {
                val apiClient = primaryTaskHandler as IdentityApiClient
                val source = taskCompletionSource as TaskCompletionSource<*>?
                val gmsClient = client as SignInGmsClient
                val callback = ResultCallbackStub(apiClient, source, 0)
                val service = gmsClient.h() as SignInService
                val request = listenerOrData as BeginSignInParams?
                val options = CallOptions.create()
                val parcel = service.obtainParcel()
                parcel.writeStrongBinder(callback)
                ParcelWriter.writeParcelable(parcel, request)
                ParcelWriter.writeParcelable(parcel, options)
                service.transact(parcel, 1)
                return
            }
        }
    }

    /**
     * Copies each entry into the listenerOrData Bundle, which is the custom-params Bundle for type
     * 8. Keys and values are cast to String?, so a non-String entry throws ClassCastException
     * partway through and leaves the earlier entries already written.
     */
    fun putAllStrings(map: HashMap<*, *>) {
        for (entry in map.entries) {
            (listenerOrData as Bundle).putString(entry.key as String?, entry.value as String?)
        }
    }

    /**
     * Writes a text dump of every loader held by the type 0 LoaderViewModel. Nothing is printed
     * when there are no loaders. The loader record is indented by prefix plus four spaces, and
     * loader and observer fields by two more. For example, prefix "" prints "  #key: info", then "
     * mId=0 mArgs=null", then loader fields at six spaces.
     */
    fun dump(prefix: String, out: PrintWriter) {
        val viewModel = listenerOrData as LoaderViewModel
        if (viewModel.loaders.size > 0) {
            out.print(prefix)
            out.println("Loaders:")
            val innerPrefix = prefix + "    "
            var i = 0
            // Reads viewModel.loaders again on each pass and returns once the index reaches the
            // size. That return is the only exit from the loop.
            while (true) {
                val loaders = viewModel.loaders
                if (i >= loaders.size) {
                    return
                }
                val info = loaders.values[i] as LoaderInfo
                out.print(prefix)
                out.print("  #")
                out.print(viewModel.loaders.keys[i])
                out.print(": ")
                out.println(info.toString())
                out.print(innerPrefix)
                out.print("mId=")
                out.print(0)
                out.print(" mArgs=")
                var data: Any? = null
                out.println(null as Any?)
                out.print(innerPrefix)
                out.print("mLoader=")
                out.println(info.loader)
                val loader = info.loader
                val loaderPrefix = innerPrefix + "  "
                out.print(loaderPrefix)
                out.print("mId=")
                out.print(0)
                out.print(" mListener=")
                out.println(loader.listener)
                // The started/changed line appears only when at least one of the two flags is
                // true. The abandoned/reset line below follows the same rule.
                if (loader.started || loader.contentChanged) {
                    out.print(loaderPrefix)
                    out.print("mStarted=")
                    out.print(loader.started)
                    out.print(" mContentChanged=")
                    out.print(loader.contentChanged)
                    out.print(" mProcessingChange=")
                    out.println(false)
                }
                if (loader.abandoned || loader.reset) {
                    out.print(loaderPrefix)
                    out.print("mAbandoned=")
                    out.print(loader.abandoned)
                    out.print(" mReset=")
                    out.println(loader.reset)
                }
                if (loader.task != null) {
                    out.print(loaderPrefix)
                    out.print("mTask=")
                    out.print(loader.task)
                    out.print(" waiting=")
                    out.println(false)
                }
                if (loader.cancellingTask != null) {
                    out.print(loaderPrefix)
                    out.print("mCancellingTask=")
                    out.print(loader.cancellingTask)
                    out.print(" waiting=")
                    out.println(false)
                }
                if (info.observer != null) {
                    out.print(innerPrefix)
                    out.print("mCallbacks=")
                    out.println(info.observer)
                    val observer = info.observer
                    val observerPrefix = innerPrefix + "  "
                    out.print(observerPrefix)
                    out.print("mDeliveredData=")
                    out.println(observer.deliveredData)
                }
                out.print(innerPrefix)
                out.print("mData=")
                // The marker value v_2.k is printed as null: data keeps its null default unless
                // the stored value differs from that marker.
                val currentData = info.e
                if (currentData !== v_2.k) {
                    data = currentData
                }
                // Prints the data's simple class name and the hex identity hash of its class, not
                // of the data object, and never calls the data's own toString. For example, a
                // String prints as String{<hex>}.
                val builder = StringBuilder(64)
                if (data == null) {
                    builder.append("null")
                } else {
                    val dataClass = data.javaClass
                    builder.append(dataClass.simpleName)
                    builder.append("{")
                    builder.append(Integer.toHexString(System.identityHashCode(dataClass)))
                    builder.append("}")
                }
                out.println(builder.toString())
                out.print(innerPrefix)
                out.print("mStarted=")
                // The started flag printed is c > 0, so a value of zero or below prints false.
                out.println(info.c > 0)
                i++
            }
        }
    }

    /**
     * primaryTaskHandler is an IntArray of track types and listenerOrData is a same-length array
     * of SampleQueue, matched by index, and the first match wins. With types [1, 2], asking for 2
     * returns the queue at index 1. An unknown type logs a warning and returns a discarding
     * output, so its samples are dropped rather than failing.
     */
    fun getTrackOutput(trackType: Int): TrackOutput {
        var index = 0
        while (true) {
            val trackTypes = primaryTaskHandler as IntArray
            if (index >= trackTypes.size) {
                break
            }
            if (trackType == trackTypes[index]) {
                return (listenerOrData as Array<SampleQueue>)[index]
            }
            index++
        }
        MediaLog.warn("BaseMediaChunkOutput", "Unmatched track of type: $trackType")
        return DiscardingTrackOutput()
    }

    /**
     * Implements the flow operators selected by taskType: 1 completion, 2 start, 3 catch, 4
     * drop-while, and the else branch take-while. Each branch forwards downstream elements to the
     * given collector.
     */
    override suspend fun collect(collector: FlowCollector) {
        when (taskType) {
            // Runs the completion action once the upstream has finished or failed.
            1 -> {
                val action = listenerOrData as CompletionAction
                try {
                    (primaryTaskHandler as a0_2).collect(collector)
                } catch (e: Throwable) {
                    // On upstream failure, the completion action receives the failure through a
                    // ThrowingCollector instead of the real downstream, and the original exception
                    // is then rethrown. The normal completion path below is skipped.
                    FlowExceptions.invokeSafely(ThrowingCollector(e), action, e)
                    throw e
                }
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    // A normal finish runs the action with a null cause through a SafeCollector.
                    // The finally block releases its intercepted state even if the action throws.
                    action.run(safeCollector, null)
                } finally {
                    safeCollector.releaseIntercepted()
                }
            }

            // Runs the start action before collecting the upstream.
            2 -> {
                // The SafeCollector is used only for the start action and is released before the
                // upstream is collected. The upstream then emits to the downstream collector
                // directly.
                val safeCollector = SafeCollector(collector, coroutineContext)
                try {
                    (primaryTaskHandler as StartAction).invoke(safeCollector)
                } finally {
                    safeCollector.releaseIntercepted()
                }
                (listenerOrData as Flow).collect(collector)
            }

            // Hands an upstream failure to the catch action.
            3 -> {
                // catchImpl returns the upstream failure or null. A null result means the upstream
                // completed, and the catch action is skipped.
                val exception = FlowExceptions.catchImpl(primaryTaskHandler as Flow, collector) as Throwable?
                if (exception != null) {
                    (listenerOrData as CatchAction).handle(collector, exception)
                }
            }

            4 -> {
                // The downstream is wrapped in a DropWhileCollector together with the predicate
                // from listenerOrData and a new p_2 created for each collect call. The upstream
                // must itself be a MultiTaskHandler.
                val matched = p_2()
                (primaryTaskHandler as MultiTaskHandler).collect(
                    DropWhileCollector(matched, collector, listenerOrData as DropPredicate)
                )
            }

            // Stops collecting once the predicate no longer holds.
            else -> {
                val upstream = primaryTaskHandler as MultiTaskHandler
                val whileCollector = TakeWhileCollector(listenerOrData as TakePredicate, collector)
                try {
                    upstream.collect(whileCollector)
                } catch (e: AbortFlowException) {
                    // Only an abort raised by this collection's own TakeWhileCollector counts as a
                    // normal stop. An abort owned by another collector, for example a nested
                    // operator, is rethrown so that operator can handle it.
                    if (e.owner !== whileCollector) {
                        throw e
                    }
                    // After an expected abort, collection ends normally unless the coroutine has
                    // been cancelled; in that case ensureActive throws.
                    JobChecks.ensureActive(coroutineContext)
                }
            }
        }
    }

    /**
     * Handles a successful response for types 24, 25 and 26. The matching failure path is zza_2,
     * which reports through the same callback slot. Types 24 and 26 turn the response into a w3_2
     * with token type "Bearer" and pass it, the callback and this handler to c1_2.u.
     */
    override fun g(response: q2_2) {
        when (taskType) {
            24 -> {
                val callback = primaryTaskHandler as f2_2
                val tokenResponse = response as u4_2
                // Both fields must be non-empty. If either is empty, the callback receives the
                // status built from "INTERNAL_SUCCESS_SIGN_OUT" instead of a token.
                if (!TextUtils.isEmpty(tokenResponse.a) && !TextUtils.isEmpty(tokenResponse.b)) {
                    val expiresIn = o2_2.a(tokenResponse.a)
                    // The fields are passed in the order b then a, and the expiry argument is
                    // computed from a.
                    val token = w3_2(tokenResponse.b, tokenResponse.a, expiresIn, "Bearer")
                    val holder = listenerOrData as ApiHolder
                    (holder.client as c1_2).u(token, null, null, false, null, callback, this)
                } else {
                    callback.o(StatusFactory.fromCode("INTERNAL_SUCCESS_SIGN_OUT"))
                }
                return
            }

            25 -> {
                // Type 25 keeps the callback in listenerOrData and the request in
                // primaryTaskHandler, the reverse of types 24 and 26.
                val callback = listenerOrData as f2_2
                val startMfaEnrollmentRequest = primaryTaskHandler as h4_2
                val isPhoneRequest = startMfaEnrollmentRequest is k4_2
                val enrollmentResponse = response as i4_2
                // A k4_2 request sends the response's b() value to zzb. An m4_2 request sends the
                // whole response to e. Any other request type throws IllegalArgumentException
                // naming its class.
                if (isPhoneRequest) {
                    callback.zzb(enrollmentResponse.b())
                } else {
                    if (startMfaEnrollmentRequest !is m4_2) {
                        throw IllegalArgumentException(
                            "startMfaEnrollmentRequest must be an instance of either StartPhoneMfaEnrollmentRequest or StartTotpMfaEnrollmentRequest but was "
                                    + startMfaEnrollmentRequest.javaClass.name + "."
                        )
                    }
                    callback.e(enrollmentResponse)
                }
                return
            }

            26 -> {
                val signInResponse = response as m3_2
                // Type 26 builds the token without the emptiness check used by type 24, and
                // reaches the client through ua_2.d instead of ApiHolder.client.
                val expiresIn = o2_2.a(signInResponse.a)
                val token = w3_2(signInResponse.b, signInResponse.a, expiresIn, "Bearer")
                val callback = primaryTaskHandler as f2_2
                ((listenerOrData as ua_2).d as c1_2).u(token, null, null, false, null, callback, this)
                return
            }

            else -> {
                (primaryTaskHandler as f2_2).zzd()
                return
            }
        }
    }

    /**
     * Builds a new StoreComponent on each call. The storage is fetched from the provider in
     * primaryTaskHandler at call time, while the provider in listenerOrData is passed on without
     * being resolved. The two ClockSource arguments are fixed at 11 and 10.
     */
    override fun get(): Any? {
        val primaryClock = ClockSource(11)
        val secondaryClock = ClockSource(10)
        val storage = (primaryTaskHandler as InstanceProvider).get()
        val provider = listenerOrData as InstanceProvider
        val backend = storage as EventStorage
        val settings = StoreSettings.DEFAULT
        return StoreComponent(primaryClock, secondaryClock, settings, backend, provider)
    }

    /**
     * Returns at once with a pending task. The work is handed as a w2_2, holding this handler, the
     * request and a fresh completion source, to the Executor in listenerOrData, and the task
     * finishes only when something completes that source.
     */
    fun async(request: v2_2): Task<Any?> {
        val taskCompletionSource = TaskCompletionSource<Any?>()
        (listenerOrData as Executor).execute(w2_2(this, request, taskCompletionSource))
        return taskCompletionSource.task
    }

    /**
     * Completes the source in listenerOrData: a null status means success with result. A non-null
     * status picks the first matching case: multi-factor data on the request, then a credential on
     * the request, then a plain status-mapped error. trySetResult and trySetException leave an
     * already-completed task unchanged.
     */
    fun completeWith(result: Any?, status: Status?) {
        val taskCompletionSource = listenerOrData as TaskCompletionSource<Any?>
        Preconditions.checkNotNull(taskCompletionSource, "completion source cannot be null")
        if (status != null) {
            val request = primaryTaskHandler as v2_2
            if (request.p != null) {
                val auth = FirebaseAuth.getInstance(request.c)
                val factorData = request.p
                // The user is attached to the resolution only for the two reauthenticate operation
                // names. For any other operation it is null.
                val user = if ("reauthenticateWithCredential" != request.a()
                    && "reauthenticateWithCredentialWithData" != request.a()
                ) null else request.d
                val factors = factorData.c as List<*>?
                val pair = i2_2.a.get(17078) as Pair<*, *>
                val first = pair.first as String?
                val second = pair.second as String?
                val phoneCandidates = CollectionUtils.toArrayList(factors)
                val phoneInfos = ArrayList<PhoneFactorInfo>()
                val phoneCount = phoneCandidates.size
                var i = 0
                while (i < phoneCount) {
                    val item = phoneCandidates[i]
                    i++
                    val info = item as FactorInfo
                    if (info is PhoneFactorInfo) {
                        phoneInfos.add(info)
                    }
                }
                val totpCandidates = CollectionUtils.toArrayList(factors)
                val totpInfos = ArrayList<TotpFactorInfo>()
                val totpCount = totpCandidates.size
                var j = 0
                while (j < totpCount) {
                    val item = totpCandidates[j]
                    j++
                    val info = item as FactorInfo
                    if (info is TotpFactorInfo) {
                        totpInfos.add(info)
                    }
                }
                val allFactors = CollectionUtils.toArrayList(factors)
                val session = factorData.b as String?
                Preconditions.checkNotEmpty(session)
                val sessionData = FactorSession()
                sessionData.phoneFactors = ArrayList()
                sessionData.totpFactors = ArrayList()
                val allCount = allFactors.size
                var k = 0
                while (k < allCount) {
                    val item = allFactors[k]
                    k++
                    val info = item as FactorInfo
                    if (info is PhoneFactorInfo) {
                        sessionData.phoneFactors.add(info)
                        continue
                    }
                    if (info !is TotpFactorInfo) {
                        // A factor that is neither phone nor TOTP raises an error here. The method
                        // then returns without completing the task.
                        Failures.raiseIllegalArgument(
                            "MultiFactorInfo must be either PhoneMultiFactorInfo or TotpMultiFactorInfo. The factorId of this MultiFactorInfo: "
                                    + info.factorId()
                        )
                        return
                    }
                    sessionData.totpFactors.add(info)
                }
                sessionData.session = session
                val app = auth.a
                app.checkNotDeleted()
                val appName = app.name
                val hints = factorData.d as FactorHints?
                val resolution = FactorResolution(phoneInfos, sessionData, appName, hints, user, totpInfos)
                taskCompletionSource.trySetException(MultiFactorException(first, second, resolution))
                return
            }
            val credential = request.n
            if (credential != null) {
                val identifier = request.o
                val code = status.a
                val error: AppException
                // Only the three listed codes become a CollisionException carrying the request's
                // credential and identifier. Any other code maps through i2_2.a(status) and loses
                // the credential.
                if (code != 17012 && code != 17007 && code != 17025) {
                    error = i2_2.a(status)
                } else {
                    // The message is the second element of the pair stored for the code. When the
                    // code has no entry, it falls back to "An internal error has occurred.".
                    val pair = i2_2.a.get(code) as Pair<*, *>?
                    val message = i2_2.c(
                        if (pair != null) pair.second as String? else "An internal error has occurred.",
                        status
                    )
                    val errorCode = i2_2.b(code)
                    val collision = CollisionException(errorCode, message)
                    collision.credential = credential
                    collision.identifier = identifier
                    error = collision
                }
                taskCompletionSource.trySetException(error)
                return
            }
            taskCompletionSource.trySetException(i2_2.a(status))
            return
        }
        taskCompletionSource.trySetResult(result)
    }

    /**
     * Links a credential to a user by choosing a request class from the credential's type and
     * running it through async. This requires listenerOrData to be an Executor. A null app,
     * credential or user fails the precondition checks first.
     */
    fun linkCredential(
        app: FirebaseAppHandle?,
        user: AuthUser?,
        credential: Credential?,
        additionalData: String?,
        callback: UserCallback?
    ): Task<Any?> {
        Preconditions.checkNotNull(app)
        Preconditions.checkNotNull(credential)
        Preconditions.checkNotNull(user)
        val providers = user!!.providerIds
        // If the user already lists this provider name, the result is an already-failed task with
        // status 17015 and no request is sent. When providerIds is null, this check is skipped.
        if (providers != null && providers.contains(credential!!.providerName())) {
            return Tasks.forException(i2_2.a(Status(17015, null, null, null)))
        }
        // A password credential with an empty link goes through w1_2 together with additionalData.
        // One with a link goes through r1_2 and additionalData is not used.
        if (credential is PasswordCredential) {
            if (TextUtils.isEmpty(credential.link)) {
                val call: v2_2 = w1_2(credential, additionalData)
                call.c = app
                call.d = user
                // Both e and f on the call receive the same callback. Every branch below sets them
                // the same way.
                call.e = callback
                call.f = callback
                return async(call)
            }
            val call: v2_2 = r1_2(credential)
            call.c = app
            call.d = user
            call.e = callback
            call.f = callback
            return async(call)
        }
        if (credential is PhoneCredential) {
            // Phone credentials run a3_2.a() before building the y1_2 call. The other credential
            // types skip this step.
            a3_2.a()
            val call: v2_2 = y1_2(credential, 0)
            call.c = app
            call.d = user
            call.e = callback
            call.f = callback
            return async(call)
        }
        val call: v2_2 = x1_2(credential)
        call.c = app
        call.d = user
        call.e = callback
        call.f = callback
        return async(call)
    }

    /**
     * Types 17 and 18 open the URI produced by the completed task, in a custom tab when a
     * CustomTabsService is installed and in a plain VIEW intent otherwise. The else branch (type
     * 22) removes the completed source from its manager. If no activity can handle VIEW, the
     * branch logs and calls the activity's q() instead.
     */
    override fun onComplete(task: Task<Any?>) {
        when (taskType) {
            17 -> {
                val viewIntent = Intent("android.intent.action.VIEW")
                val activity = primaryTaskHandler as GenericIdpActivity
                val info = activity.packageManager.resolveActivity(viewIntent, 0)
                val browserId = listenerOrData as String?
                if (info != null) {
                    val services = activity.packageManager.queryIntentServices(
                        Intent("android.support.customtabs.action.CustomTabsService"), 0
                    )
                    if (services != null && !services.isEmpty()) {
                        // The custom-tab launch gets the task's URI as its data and starts with
                        // the launch's own options bundle. Unlike type 18, no extra flags are
                        // added.
                        val launch = b7_2(4).a()
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a custom chrome tab.")
                        val uri = task.result as Uri?
                        val tabIntent = launch.intent as Intent
                        tabIntent.setData(uri)
                        activity.startActivity(tabIntent, launch.startBundle as Bundle?)
                    } else {
                        val browserIntent = Intent("android.intent.action.VIEW", task.result as Uri?)
                        // The fallback browser intent carries the application-id extra taken from
                        // listenerOrData and two added flags.
                        browserIntent.putExtra("com.android.browser.application_id", browserId)
                        Log.i("GenericIdpActivity", "Opening IDP Sign In link in a browser window.")
                        browserIntent.addFlags(1073741824)
                        browserIntent.addFlags(268435456)
                        activity.startActivity(browserIntent)
                    }
                } else {
                    Log.e("GenericIdpActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    activity.q()
                }
                return
            }

            18 -> {
                val activity = primaryTaskHandler as RecaptchaActivity
                val browserId = listenerOrData as String?
                val viewIntent = Intent("android.intent.action.VIEW")
                if (activity.packageManager.resolveActivity(viewIntent, 0) != null) {
                    val services = activity.packageManager.queryIntentServices(
                        Intent("android.support.customtabs.action.CustomTabsService"), 0
                    )
                    if (services != null && !services.isEmpty()) {
                        val launch = b7_2(4).a()
                        val tabIntent = launch.intent as Intent
                        // For the reCAPTCHA activity, the custom-tab intent gets the same two
                        // flags as the browser fallback before the URI is set.
                        tabIntent.addFlags(1073741824)
                        tabIntent.addFlags(268435456)
                        tabIntent.setData(task.result as Uri?)
                        activity.startActivity(tabIntent, launch.startBundle as Bundle?)
                    } else {
                        val browserIntent = Intent("android.intent.action.VIEW", task.result as Uri?)
                        browserIntent.putExtra("com.android.browser.application_id", browserId)
                        browserIntent.addFlags(1073741824)
                        browserIntent.addFlags(268435456)
                        activity.startActivity(browserIntent)
                    }
                } else {
                    Log.e("RecaptchaActivity", "Device cannot resolve intent for: android.intent.action.VIEW")
                    activity.q()
                }
                return
            }

            else -> {
                (listenerOrData as m_2).b.remove(primaryTaskHandler as TaskCompletionSource<*>?)
                return
            }
        }
    }

    /**
     * Continuation bodies chained on a token task. Types 9 and 10 use the token from the task
     * result. The else branch turns a site-key lookup into a reCAPTCHA client task and caches it
     * per tenant.
     */
    override fun then(task: Task<Any?>): Any? {
        when (taskType) {
            9 -> {
                val result = task.result as TokenResult
                // The FirebaseAuth instance is looked up from the app name of the user stored in
                // listenerOrData, not from a stored auth reference.
                val auth = FirebaseAuth.getInstance(
                    FirebaseAppHandle.getInstance((listenerOrData as AuthUser).appName)
                )
                val token = result.token
                Preconditions.checkNotNull(token)
                return auth.v(primaryTaskHandler as LinkCredential?, token)
            }

            10 -> {
                val next: Task<*>
                // A failed token task is passed on as a failed task carrying the same exception.
                // On success, the token and the auth's tenant go into an r1_2 request run by the
                // auth's own handler.
                if (!task.isSuccessful) {
                    val exception = task.exception
                    Preconditions.checkNotNull(exception)
                    next = Tasks.forException<Any?>(exception!!)
                } else {
                    val auth = listenerOrData as FirebaseAuth
                    val requestValue = primaryTaskHandler as String?
                    val token = (task.result as TokenResult).token
                    Preconditions.checkNotNull(token)
                    val tenant = auth.k
                    val handler = auth.e
                    next = handler.async(r1_2(4, requestValue, token, tenant))
                }
                return next
            }

            else -> {
                val next: Task<RecaptchaTasksClient>
                // Failure is rewrapped as a RecaptchaException with the original message. A null
                // message fails the precondition instead.
                if (!task.isSuccessful) {
                    val exception: Throwable? = task.exception
                    Preconditions.checkNotNull(exception)
                    val message = exception!!.message
                    Preconditions.checkNotNull(message)
                    next = Tasks.forException(RecaptchaException(message))
                } else {
                    val result = task.result as v3_2
                    val siteKeyPath = result.a
                    // When o2_2.q reports the path as unusable, the result is a failed task naming
                    // the tenant from primaryTaskHandler.
                    if (o2_2.q(siteKeyPath)) {
                        val message = "No Recaptcha Enterprise siteKey configured for tenant/project " +
                                (primaryTaskHandler as String?)
                        next = Tasks.forException(RecaptchaException(message))
                    } else {
                        val splitter = i8_2('/')
                        val trimmedSplitter = c1_2(splitter, 19)
                        val parts = c1_2(trimmedSplitter, 22).E(siteKeyPath) as List<*>
                        val siteKey: String?
                        if (parts.size != 4) {
                            siteKey = null
                        } else {
                            siteKey = parts[3] as String?
                        }
                        if (TextUtils.isEmpty(siteKey)) {
                            val message = "Invalid siteKey format " + siteKeyPath
                            next = Tasks.forException(Exception(message))
                        } else {
                            // The success message is logged only when the tag's level allows info
                            // output.
                            if (Log.isLoggable("RecaptchaHandler", 4)) {
                                Log.i(
                                    "RecaptchaHandler",
                                    "Successfully obtained site key for tenant " + (primaryTaskHandler as String?)
                                )
                            }
                            val dispatcher = listenerOrData as TaskDispatcher
                            val app = dispatcher.firebaseApp as FirebaseAppHandle
                            app.checkNotDeleted()
                            next = Recaptcha.fetchTaskClient(app.context as Application, siteKey!!)
                            val tenant = primaryTaskHandler as String?
                            synchronized(dispatcher.lock) {
                                dispatcher.siteKeyResult = result
                                (dispatcher.clientTasks as HashMap<Any?, Any?>).put(tenant, next)
                            }
                        }
                    }
                }
                return next
            }
        }
    }

    override fun toString(): String {
        when (taskType) {
            // Type 0 output looks like LoaderManager{<hash of this> in <Owner>{<hash of the
            // owner's class>}}. The second hash comes from the owner's class, not the owner
            // instance.
            0 -> {
                val builder = StringBuilder(128).append("LoaderManager{")
                    .append(Integer.toHexString(System.identityHashCode(this))).append(" in ")
                val ownerClass = (primaryTaskHandler as n_2).javaClass
                return builder.append(ownerClass.simpleName).append("{")
                    .append(Integer.toHexString(System.identityHashCode(ownerClass))).append("}}").toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * Failure path for the types served by g: the message becomes a status sent to the same
     * callback slot that g uses for that type. Any other type passes the message on to the i1_2 in
     * listenerOrData.
     */
    override fun zza_2(message: String?) {
        when (taskType) {
            24 -> (primaryTaskHandler as f2_2).o(StatusFactory.fromCode(message))

            25 -> (listenerOrData as f2_2).o(StatusFactory.fromCode(message))

            26 -> (primaryTaskHandler as f2_2).o(StatusFactory.fromCode(message))

            else -> (listenerOrData as i1_2).zza_2(message)
        }
    }

    companion object {
        /**
         * Type given by the no-argument constructor. No dispatching branch names it, so it reaches
         * each method's else branch.
         */
        private const val TYPE_DEFAULT = 28

        @JvmStatic
        fun buildUser(app: FirebaseAppHandle?, response: q3_2): AuthUser {
            Preconditions.checkNotNull(app)
            Preconditions.checkNotNull(response)
            val userInfos = ArrayList<Any?>()
            userInfos.add(AuthUserInfo(response))
            val providerInfos = response.f.a
            if (providerInfos != null && !providerInfos.isEmpty()) {
                for (i in 0 until providerInfos.size) {
                    userInfos.add(AuthUserInfo(providerInfos[i] as a4_2))
                }
            }
            val user = AuthUser(app, userInfos)
            user.metadata = AuthMetadata(response.i, response.h)
            user.primaryAttribute = response.j
            user.secondaryAttribute = response.k
            user.setFactors(CollectionUtils.toArrayList(response.l))
            val extraEntries = response.m
            user.extraEntries = extraEntries ?: ArrayList<Any?>()
            return user
        }
    }
}
