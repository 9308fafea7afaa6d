/*
 * Declares Retrofit HTTP calls for a map tile service: a token authorization POST, a layer
 * timestamp GET, and forward and reverse geocoder GETs. Each @Url replaces the client's base URL
 * with the full address given, and headers are passed in per call.
 */
package au.com.garvilor.gisservice.network

import au.com.garvilor.mobilegisview.model.remote.AuthGrantCredentialsRepo
import au.com.garvilor.mobilegisview.model.remote.GrantCredentialsRequest
import au.com.garvilor.mobilegisview.model.remote.OneTileTimestamps
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface OneTileServices {


    @POST
    suspend fun authForMapTiles(
        @Url url: String = "https://api.auth.dtn.com/v1/tokens/authorize/",
        @Body request: GrantCredentialsRequest
    ): AuthGrantCredentialsRepo

    /**
     * Not a suspend function, so the returned Call does nothing until the caller executes or
     * enqueues it.
     */
    @GET
    fun getMapLayerTimestamps(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Call<List<OneTileTimestamps>>

    /**
     * Retrofit leaves out null query values. Proximity is marked encoded, so its text is sent as
     * given without further percent-encoding. The raw response leaves status checks and parsing to
     * the caller.
     */
    @GET
    suspend fun getLocationGeocoder(
        @Url url: String = "https://map.api.dtn.com/v1/geocoder",
        @HeaderMap headers: Map<String, String>,
        @Query("searchText") searchText: String? = null,
        @Query("autocomplete") autocomplete: Boolean = false,
        @Query("limit") limit: Int = 10,
        @Query(
            value = "proximity",
            encoded = true
        ) proximity: String? = null,
        @Query("country") country: String? = null,
        @Query(
            "placeTypes"
        ) placeTypes: String = "country,region,district,place,locality"

    ): Response<ResponseBody>

    /**
     * Longitude and latitude have no defaults, so every call must supply both.
     */
    @GET
    suspend fun reverseLocationGeocoder(
        @Url url: String = "https://map.api.dtn.com/v1/reverse-geocoder",
        @HeaderMap headers: Map<String, String>,
        @Query("placeTypes") placeTypes: String = "region,district,place,locality",
        @Query("lng") lng: Double,
        @Query("lat") lat: Double
    ): Response<ResponseBody>
}
