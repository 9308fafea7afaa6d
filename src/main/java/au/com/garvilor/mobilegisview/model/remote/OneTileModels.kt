package au.com.garvilor.mobilegisview.model.remote

/** Body of the map-tile token request (client-credentials grant). */
data class GrantCredentialsRequest(
    val grant_type: String = "client_credentials",
    val client_id: String,
    val client_secret: String,
    val audience: String
)

/** The map-tile token the auth service grants. */
data class AuthGrantCredentialsRepo(
    val access_token: String?,
    val token_type: String?,
    val expires_in: Long?
)

/** One time a map-tile layer has data for. */
data class OneTileTimestamps(
    val timestamp: String?
)
