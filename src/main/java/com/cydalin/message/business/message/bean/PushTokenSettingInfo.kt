/*
 * Immutable value grouping a push token string with a wsId, clientSign and machineNo; data class
 * equality compares all four.
 */
package com.cydalin.message.business.message.bean

data class PushTokenSettingInfo(val pushToken: String,
                                val wsId: Long,
                                val clientSign: String,
                                val machineNo: String)
