/*
 * Serializable request body that sends one token under the JSON key refresh_token.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(val refresh_token: String)
