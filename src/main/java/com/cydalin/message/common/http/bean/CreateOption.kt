/*
 * HTTP client settings: a log switch, three timeouts, a base URL and optional headers; baseUrl is
 * the only argument without a default.
 */
package com.cydalin.message.common.http.bean

data class CreateOption(
    val isDebug: Boolean = false,//Log开关
    val connectTimeOut: Long = 0,//连接超时,连接网络之前超时的时间
    val readTimeOut: Long = 0,//读取超时，读取网络下载的时间
    val writeTimeOut: Long = 0,//写入超时，写的网络超时的时间
    val baseUrl: String, //baseUrl
    val header: HashMap<String, String>? = null//请求头
)
