/*
 * Gson-mapped JSON body for unbinding a push token.
 */
package com.cydalin.message.business.cloud.bean

import com.google.gson.annotations.SerializedName

/**
 * Same keys as the bind request, minus push_channel.
 */
data class UnbindTokenReq(
    @SerializedName("push_token")
    val pushToken: String?,
    @SerializedName("wsid")
    val wsId: kotlin.Long?,
    @SerializedName("client_sign")
    val clientSign: String?,
    val pid: Int?,
)
