/*
 * Gson-mapped JSON result holding a single machine_no string.
 */
package com.cydalin.message.business.cloud.bean

import com.google.gson.annotations.SerializedName

data class BindTokenRes(
    @SerializedName("machine_no")
    val machineNo: String,
)
