/*
 * Holds one signature with its signing time and optional coordinates, signer name and relation.
 */
package com.bravilin.models.qliqconnect

import java.io.Serializable

data class SignatureDetail(
    var signedAt: Long,
    var latitude: Double? = null,
    var longitude: Double? = null,
    var signature: String? = null,
    var name: String? = null,
    var relation: String? = null
) : Serializable
