package com.soldaza.phone.business.api.gxcloud.bean;

public class GXBaseCloudCameraRes<T> {
}
