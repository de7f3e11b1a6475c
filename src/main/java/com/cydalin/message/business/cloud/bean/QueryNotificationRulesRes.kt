/*
 * Gson-mapped JSON list of notification rules, tagged with machine_no.
 */
package com.cydalin.message.business.cloud.bean

import com.google.gson.annotations.SerializedName
import com.cydalin.message.bean.WGPNotificationRule

/**
 * Unlike the notification page, it has no remaining-count field.
 */
data class QueryNotificationRulesRes(
    val list: ArrayList<WGPNotificationRule>,
    @SerializedName("machine_no")
    val machineNo: String
)
