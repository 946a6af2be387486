package tv.velvatra.lib.databaseTypes

/**
 * An event's place: coordinates and the address shown for it.
 */
data class LocationData(
    var lat: Double = 0.0,
    var lng: Double = 0.0,
    var fullName: String? = null
)
