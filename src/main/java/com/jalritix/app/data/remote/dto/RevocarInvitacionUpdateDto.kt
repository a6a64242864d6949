/*
 * Serializable update body with a single field, estado, holding the new state value to write.
 */
package com.jalritix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RevocarInvitacionUpdateDto(val estado: String)
