// Stand-in for the JPush push SDK (cn.jiguang.sdk:jpush, not served): device.ServiceChecker only probes that the class is there.
package cn.jpush.android.api;

public class JPushInterface {
}
