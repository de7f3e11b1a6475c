/*
 * Gson-mapped JSON body pairing a push token with its channel.
 */
package com.cydalin.message.business.cloud.bean

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable; pid has no SerializedName, so its JSON key is the property name.
 */
data class BindTokenReq(
    @SerializedName("push_token")
    val pushToken: String?,
    @SerializedName("wsid")
    val wsId: kotlin.Long?,
    @SerializedName("client_sign")
    val clientSign: String?,
    val pid: Int?,
    @SerializedName("push_channel")
    val pushChannel: Int?,
)
