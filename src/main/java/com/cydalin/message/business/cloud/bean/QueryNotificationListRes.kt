/*
 * Gson-mapped JSON page of notifications with machine_no and a remaining count.
 */
package com.cydalin.message.business.cloud.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.message.bean.WGPNotification

/**
 * Gson fills list as a mutable ArrayList.
 */
data class QueryNotificationListRes(
    val list: ArrayList<WGPNotification>,
    @SerializedName("machine_no")
    val machineNo: String,
    @SerializedName("remain_num")
    val remainNum: Int,
)
