package actions

// One place found by the text search, with the centre and geo URI derived from its plus code.
data class Place(
    val name: String,
    val address: String,
    val globalCode: String,
    val geoUri: String,
    val latitude: Double,
    val longitude: Double,
    val mapsUri: String,
)
