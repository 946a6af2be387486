package tv.velvatra.affiliates.utils

/**
 * The host app uses the SDK's general methods (isInternetAvailable).
 */
typealias GeneralMethods = tv.velvatra.lib.util.GeneralMethods
