/*
 * Groups string names used with Firebase: top-level keys sit in the companion, collection names in
 * Collections, and reporter field names in Reporter. The nested classes carry only companion
 * constants, so callers write FirebaseConst.Reporter.EMAIL without creating an instance. Each
 * value must match the stored spelling exactly, because Firestore field and collection names are
 * case-sensitive.
 */
package tv.velvatra.stream.firebase.utils

class FirebaseConst {
    companion object {
        /**
         * This has the same value as Reporter.ID, but the two are separate constants, so changing
         * one does not change the other.
         */
        const val ID = "id"
        const val STREAMING_SERVERS = "streamingServers"
        const val SIGN_UP_CODE = "signUpCode"
        const val CURRENT_REPORTERS = "currentReporters"
        const val ANDROID_PROVIDER = "android"
    }

    class Collections {
        companion object {
            const val REPORTERS = "reporters"
            const val SETTINGS = "settings"
            const val EVENT_SETTINGS = "eventSettings"
            const val AFFILIATES = "affiliates"
            const val IMAGES = "images"
        }
    }

    class Reporter {
        companion object {
            const val ID = "id"
            const val DISPLAY_NAME = "displayName"
            const val EMAIL = "email"
            /**
             * The stored key is the short "img", not the constant's name, so code should use this
             * constant rather than spell the field out.
             */
            const val PROFILE_IMAGE = "img"
            const val UNREAD_NOTIFICATIONS = "unreadNotifications"
            const val IS_ANONYMOUS = "isAnonymous"
            const val NOTIFICATIONS_DISABLED = "notificationsDisabled"
            const val TERMS_ACCEPTED_AT = "termsAcceptedAt"
            /**
             * Unlike the camelCase keys around it, this value starts with capitals, and it must
             * stay exactly as written to match existing documents.
             */
            const val FCM_TOKEN = "FCMToken"
            const val OS_VERSION = "osVersion"
            const val SDK_VERSION = "sdkVersion"
            const val JOINED_TIMESTAMP = "joinedTimestamp"
            const val LAST_INTERACTION_TIMESTAMP = "lastInteractionTimestamp"
            const val CURRENT_AFFILIATE_ID = "currentAffiliateId"
            const val COORDINATES = "coordinates"
            const val G = "g"
            const val GEO_HASH = "geohash"
            const val GEO_POINT = "geopoint"
            const val ORIGIN = "origin"
            const val ORIGIN_AFFILIATE_ID = "originAffiliateId"
            const val PROVIDER = "provider"
            const val PRIVATE_EVENTS = "privateEvents"
            const val EVENTS = "events"
            const val BANDWIDTH_SPEED = "bandwidthSpeed"
            const val VALUE = "value"
            const val DEVICE = "device"
            const val LOGIN_PROVIDER = "loginProvider"
            const val TIMESTAMP = "timestamp"
        }
    }
}
