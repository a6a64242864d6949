/*
 * Serializable pair of email and password text, sent as a JSON request body.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CredentialsRequest(val email: String, val password: String)
