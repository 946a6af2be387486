package tv.velvatra.lib.databaseTypes

/**
 * An affiliate as stored under "affiliates" in the Realtime Database. id is "" until it is read
 * from the node or set from its key.
 */
data class Affiliate(
    var id: String = "",
    var name: String? = null,
    var logoUrl: String? = null,
    var signUpCode: String? = null,
    var termsUrl: String? = null,
    var colorScheme: ColorScheme? = null
) {
    data class ColorScheme(var main: String? = null)
}
