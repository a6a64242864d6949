/*
 * Retrofit interface for the account endpoints, each method mapping to a path relative to the
 * client's base URL. The session-producing calls decode an AuthSessionDto. recover, resend and
 * logout return Response<Unit>, so a non-2xx status there comes back as a value the caller must
 * check with isSuccessful instead of as an exception.
 */
package com.jalritix.app.data.remote

import com.jalritix.app.data.remote.dto.AuthSessionDto
import com.jalritix.app.data.remote.dto.CredentialsRequest
import com.jalritix.app.data.remote.dto.EmailRequest
import com.jalritix.app.data.remote.dto.RefreshRequest
import com.jalritix.app.data.remote.dto.ResendRequest
import com.jalritix.app.data.remote.dto.SignUpRequest
import com.jalritix.app.data.remote.dto.UpdateUserRequest
import com.jalritix.app.data.remote.dto.UserDto
import com.jalritix.app.data.remote.dto.VerifyOtpRequest

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Cliente de autenticación (GoTrue): sesión, registro, códigos y contraseña.
 * Las llamadas que devuelven un DTO lanzan HttpException con un estado no 2xx.
 */
interface AuthApi {
    /**
     * grantType comes first and has a default, so callers pass body by name. Both token calls
     * share one path and differ only by this query value.
     */
    @POST("token")
    suspend fun signInWithPassword(
        @Query("grant_type") grantType: String = "password",
        @Body body: CredentialsRequest
    ): AuthSessionDto

    @POST("token")
    suspend fun refresh(
        @Query("grant_type") grantType: String = "refresh_token",
        @Body request: RefreshRequest
    ): AuthSessionDto

    @POST("signup")
    suspend fun signUp(@Body body: SignUpRequest): AuthSessionDto

    @POST("verify")
    suspend fun verifyOtp(@Body body: VerifyOtpRequest): AuthSessionDto

    @POST("recover")
    suspend fun recover(@Body body: EmailRequest): Response<Unit>

    @POST("resend")
    suspend fun resend(@Body body: ResendRequest): Response<Unit>

    @PUT("user")
    suspend fun updateUser(@Body body: UpdateUserRequest): UserDto

    @POST("logout")
    suspend fun logout(): Response<Unit>
}
