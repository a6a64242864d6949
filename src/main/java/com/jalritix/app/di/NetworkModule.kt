/*
 * Builds the app's HTTP stack for Hilt as singletons: one shared Json configuration, two OkHttp
 * clients told apart by the AuthClient and ApiClient qualifiers, and one Retrofit interface per
 * backend. Both qualified clients run AuthInterceptor, but only the ApiClient one has
 * TokenAuthenticator, which OkHttp calls when a response comes back 401. AuthApi uses the
 * AuthClient, while RestApi, StorageApi and FunctionsApi use the ApiClient. FunctionsApi gets a
 * copy of that client with longer timeouts, and DescargasApi gets its own client with logging
 * only.
 */
package com.jalritix.app.di

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.jalritix.app.core.Constants
import com.jalritix.app.data.remote.AuthApi
import com.jalritix.app.data.remote.AuthInterceptor
import com.jalritix.app.data.remote.DescargasApi
import com.jalritix.app.data.remote.FunctionsApi
import com.jalritix.app.data.remote.RestApi
import com.jalritix.app.data.remote.StorageApi
import com.jalritix.app.data.remote.TokenAuthenticator
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Unknown JSON keys are skipped, and absent nullable fields decode as null. Nulls are left out
     * when encoding, and a null or unknown enum value for a non-null property with a default falls
     * back to that default.
     */
    @Provides
    @Singleton
    fun provideJson(): Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
    }

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            // With level NONE this interceptor is attached to every client but writes nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }

    /**
     * This client has no authenticator, so a 401 from login or registration reaches the caller
     * instead of starting a token refresh.
     */
    @Provides
    @Singleton
    @AuthClient
    fun provideAuthClient(
        authInterceptor: AuthInterceptor,
        logging: HttpLoggingInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(logging)
        .build()

    @Provides
    @Singleton
    @ApiClient
    fun provideApiClient(
        authInterceptor: AuthInterceptor,
        tokenAuthenticator: TokenAuthenticator,
        logging: HttpLoggingInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .authenticator(tokenAuthenticator) // refresco de token solo para el API
        .addInterceptor(logging)
        .build()

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so every base URL passed
     * here must end with one.
     */
    private fun buildRetrofit(client: OkHttpClient, json: Json, baseUrl: String): Retrofit {
        val mediaType = "application/json".toMediaType()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(json.asConverterFactory(mediaType))
            .build()
    }

    @Provides
    @Singleton
    fun provideAuthApi(@AuthClient client: OkHttpClient, json: Json): AuthApi =
        buildRetrofit(client, json, Constants.AUTH_BASE_URL).create(AuthApi::class.java)

    @Provides
    @Singleton
    fun provideRestApi(@ApiClient client: OkHttpClient, json: Json): RestApi =
        buildRetrofit(client, json, Constants.REST_BASE_URL).create(RestApi::class.java)

    @Provides
    @Singleton
    fun provideStorageApi(@ApiClient client: OkHttpClient, json: Json): StorageApi =
        buildRetrofit(client, json, Constants.STORAGE_BASE_URL).create(StorageApi::class.java)

    /**
     * This client is separate from the other two, so download requests get no AuthInterceptor
     * headers and do not share their connection pool.
     */
    @Provides
    @Singleton
    fun provideDescargasApi(logging: HttpLoggingInterceptor, json: Json): DescargasApi =
        buildRetrofit(
            OkHttpClient.Builder().addInterceptor(logging).build(),
            json,
            "https://downloads.example/"
        ).create(DescargasApi::class.java)

    @Provides
    @Singleton
    fun provideFunctionsApi(@ApiClient client: OkHttpClient, json: Json): FunctionsApi =
        // Se amplía la lectura/escritura solo para las Edge Functions y se
        // reutiliza el pool de conexiones del cliente base.
        buildRetrofit(
            client.newBuilder()
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build(),
            json,
            Constants.FUNCTIONS_BASE_URL
        ).create(FunctionsApi::class.java)
}
