/*
 * Builds lambdas to run inside Kotlin flow builders, together with catch handlers, a channel
 * closer and Firebase success listeners. The FlowCollector blocks run their steps in order.
 * checkAffiliateSignUpCodeBlock checks connectivity, then relays the repository's affiliate lookup
 * and saves a found affiliate. customLoginBlock resolves the affiliate code, then signs in, then
 * writes the user document. The ProducerScope blocks register a one-shot FirebaseUtil callback,
 * send a single result, close the channel and wait in awaitClose until it closes, while
 * findAffiliateIdAndName turns a callback into a suspend call.
 */
package tv.velvatra.lib.repository

import com.facebook.AccessToken
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.ListenerRegistration
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.velvatra.lib.api.pojos.BaseResponse
import tv.velvatra.lib.callbacks.IAffiliateCallback
import tv.velvatra.lib.callbacks.IAffiliateDataCallback
import tv.velvatra.lib.databaseTypes.Affiliate
import tv.velvatra.lib.pojos.CustomLoginData
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.lib.util.GeneralMethods
import tv.velvatra.stream.firebase.api.NetworkConsts
import tv.velvatra.stream.firebase.api.ResultItem
import tv.velvatra.stream.firebase.utils.SnappLog

// The blocks, handlers and listeners that AuthRepository and ChatRepository build their flows and
// tasks from.

private const val TAG = "AuthRepository"

/**
 * Looks the affiliate code (or id) up and, when the affiliate is found, stores its data.
 */
internal fun checkAffiliateSignUpCodeBlock(
    affiliateCode: String?,
    affiliateId: String?,
    repository: AuthRepository
): suspend FlowCollector<ResultItem<Affiliate>>.() -> Unit = {
    if (!GeneralMethods.isInternetAvailable(repository.context)) {
        // Without connectivity the lookup is never started, and the collector gets a single
        // NetworkError.
        emit(ResultItem.NetworkError)
    } else {
        // Each result of the repository's lookup flow is passed on in order.
        repository.checkAffiliateCodeCallbackFlow(affiliateCode, affiliateId).collect { result ->
            if (result is ResultItem.Success) {
                // The save runs before the emit, so it still happens if the downstream stops
                // collecting on receiving this item.
                repository.saveAffiliateData(result.data)
            }
            // Failures and any other results pass through unchanged.
            emit(result)
        }
    }
}

/**
 * Any exception thrown upstream becomes a BAD_REQUEST failure carrying the exception's message,
 * which may be null.
 */
internal fun checkAffiliateSignUpCodeCatch(): suspend FlowCollector<ResultItem<Affiliate>>.(Throwable) -> Unit = { e ->
    SnappLog.log("$TAG-> checkAffiliateSignUpCode: FLOW ERROR! ${e.message}")
    emit(ResultItem.Failure(NetworkConsts.BAD_REQUEST, e.message))
}

/**
 * Answers once, with the first affiliate of the query (its id set from the node's key) or a
 * failure when there is none, then closes.
 */
internal fun checkAffiliateCodeCallbackFlowBlock(
    affiliateCode: String?,
    repository: AuthRepository,
    affiliateId: String?
): suspend ProducerScope<ResultItem<Affiliate>>.() -> Unit = {
    FirebaseUtil.getInstance(repository.context).getAffiliate(affiliateCode, affiliateId, object : ValueEventListener {
        // The query may return several children; each is tried in order until one deserialises to
        // an Affiliate.
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Children whose value maps to null are skipped, e.g. [unreadable, A, B] yields A. A
            // null key gives an empty id.
            val affiliate = dataSnapshot.children.firstNotNullOfOrNull { child ->
                child.getValue(Affiliate::class.java)?.also { it.id = child.key ?: "" }
            }
            SnappLog.log("$TAG-> checkAffiliateCodeCallbackFlow-> affiliate: $affiliate")
            // No children, or none that map to an Affiliate, still produces an answer (a failure)
            // rather than silence.
            if (affiliate != null) {
                trySend(ResultItem.Success(affiliate))
            } else {
                trySend(ResultItem.Failure(NetworkConsts.BAD_REQUEST, "Affiliate not found"))
            }
            // Closing ends the flow after this one answer; otherwise awaitClose below would keep
            // the collector suspended.
            close()
        }

        override fun onCancelled(databaseError: DatabaseError) {
            // A cancelled read is reported as INTERNAL_ERROR, unlike the BAD_REQUEST for a missing
            // affiliate.
            trySend(ResultItem.Failure(NetworkConsts.INTERNAL_ERROR, databaseError.message))
            close()
        }
    })
    awaitClose { SnappLog.log("$TAG-> checkAffiliateCodeCallbackFlow-> closed") }
}

/**
 * Signs the host's reporter in with a custom token for the affiliate of the login data's code,
 * then writes the reporter document with the given name, image and e-mail.
 */
internal fun customLoginBlock(
    customLoginData: CustomLoginData,
    repository: AuthRepository
): suspend FlowCollector<AuthRepository.CustomLoginEvent>.() -> Unit = {
    val affiliateCode = customLoginData.affiliateSignUpCode
    if (!affiliateCode.isNullOrEmpty() && !findAffiliateIdAndName(affiliateCode, repository)) {
        // Reached only when a non-empty code matched no affiliate; a null or empty code skips the
        // lookup and goes straight to sign-in.
        emit(AuthRepository.CustomLoginEvent.Failure("Affiliate not found"))
    } else {
        // Every sign-in result maps to one login event, except Loading, which emits nothing.
        repository.signInWithCustomToken(isCustomLoginSignIn = true).collect { signInResult ->
            when (signInResult) {
                is ResultItem.Success -> {
                    // The user document is written only after a successful sign-in.
                    val userLoginData = AuthRepository.CustomUserLoginData(
                        customLoginData.displayName,
                        customLoginData.imageUrl,
                        customLoginData.email
                    )
                    // Only a Failure from the write becomes a login failure; any other result
                    // counts as success.
                    when (val createResult = repository.createOrUpdateCustomUser(userLoginData)) {
                        is ResultItem.Failure -> emit(AuthRepository.CustomLoginEvent.Failure(createResult.errorMessage))
                        else -> emit(AuthRepository.CustomLoginEvent.Success)
                    }
                }
                is ResultItem.Failure -> emit(AuthRepository.CustomLoginEvent.Failure(signInResult.errorMessage))
                is ResultItem.NetworkError -> emit(AuthRepository.CustomLoginEvent.Failure("No network"))
                is ResultItem.Loading -> Unit
            }
        }
    }
}

/**
 * Stores the id and name of the affiliate with this sign-up code; false when there is none.
 */
private suspend fun findAffiliateIdAndName(affiliateCode: String, repository: AuthRepository): Boolean =
    suspendCancellableCoroutine { continuation ->
        FirebaseUtil.getInstance(repository.context).getAffiliateIdAndName(affiliateCode, object : IAffiliateDataCallback {
            // The isActive check drops a callback that arrives after cancellation or after an
            // earlier resume, since resuming an already-resumed continuation throws.
            override fun onSuccess() {
                if (continuation.isActive) continuation.resume(true)
            }

            // Any failure reads as "not found", which makes customLoginBlock emit its
            // affiliate-not-found failure.
            override fun onFailure() {
                if (continuation.isActive) continuation.resume(false)
            }
        })
    }

/**
 * Forwards every item of HandleFacebookAuthFlow to this collector; the token may be null.
 */
internal fun facebookAuthBlock(
    accessToken: AccessToken?,
    repository: AuthRepository
): suspend FlowCollector<ResultItem<BaseResponse>>.() -> Unit = {
    HandleFacebookAuthFlow(accessToken, repository).collect(this)
}

/**
 * Forwards every item of HandleTwitterAuthFlow to this collector.
 */
internal fun twitterAuthBlock(
    twitterSecret: String?,
    twitterAccessToken: String?,
    repository: AuthRepository
): suspend FlowCollector<ResultItem<BaseResponse>>.() -> Unit = {
    HandleTwitterAuthFlow(twitterSecret, twitterAccessToken, repository).collect(this)
}

/**
 * The error and this collector go to SignInWithCustomTokenErrorHandler, which decides what is
 * emitted.
 */
internal fun signInWithCustomTokenCatch(): suspend FlowCollector<ResultItem<BaseResponse>>.(Throwable) -> Unit = { e ->
    SignInWithCustomTokenErrorHandler().collect(this, e)
}

/**
 * Success listener that only logs.
 */
internal fun clearReporterDataAfterLogoutSuccess(): OnSuccessListener<Void> = OnSuccessListener {
    SnappLog.log("$TAG: clearReporterDataAfterLogout-> success")
}

internal fun setGDPRTermsAcceptedSuccess(): OnSuccessListener<Void> = OnSuccessListener {
    SnappLog.log("$TAG: setGDPRTermsAcceptedWithDate-> success")
}

/**
 * Closer for awaitClose that removes the Firestore listener; a null registration leaves nothing to
 * remove.
 */
internal fun getUserDetailsFromFirebaseReferenceCloser(listenerRegistration: ListenerRegistration?): () -> Unit = {
    SnappLog.log("$TAG: getUserDetailsFromFirebaseReference-> closed")
    listenerRegistration?.remove()
}

/**
 * Answers once with the affiliate of this id, whose id, name, logo and code FirebaseUtil stores.
 */
internal fun affiliateByIdBlock(
    affiliateId: String,
    repository: AuthRepository
): suspend ProducerScope<ResultItem<Affiliate>>.() -> Unit = {
    FirebaseUtil.getInstance(repository.context).getAffiliateById(affiliateId, object : IAffiliateCallback {
        // FirebaseUtil reports one outcome; sending and then closing ends the flow after it.
        override fun onSuccess(affiliate: Affiliate) {
            trySend(ResultItem.Success(affiliate))
            close()
        }

        override fun onFailure() {
            // The message names the id, e.g. "Affiliate 42 not found".
            trySend(ResultItem.Failure(NetworkConsts.BAD_REQUEST, "Affiliate $affiliateId not found"))
            close()
        }
    })
    awaitClose { SnappLog.log("$TAG: getAffiliateById-> closed") }
}

/**
 * Each call returns a new collector bound to this repository.
 */
internal fun registerReporterToAffiliateCollector(repository: AuthRepository) =
    RegisterReporterToAffiliateCollector(repository)

/**
 * Detaches the chat's child listener from its database reference; the scope is read only for the
 * log.
 */
internal fun removeChatListener(
    scope: ProducerScope<ResultItem<Any>>,
    databaseReference: DatabaseReference,
    childEventListener: ChildEventListener
) {
    SnappLog.log("ChatRepository: removeChatListener-> closed for send: ${scope.isClosedForSend}")
    // Once removed, this listener gets no further child events from the reference.
    databaseReference.removeEventListener(childEventListener)
}
