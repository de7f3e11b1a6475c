package com.soldaza.phone.business.api.gxcloud;

public class GXCloudCallFactory {
}
