package com.soldaza.phone.business.api.gxcloud.bean;

public class StyleResultUrls {
}
