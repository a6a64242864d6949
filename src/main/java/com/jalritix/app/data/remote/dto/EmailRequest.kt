/*
 * Wraps a single email string for kotlinx.serialization, encoded under the key email.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmailRequest(
    val email: String
)
