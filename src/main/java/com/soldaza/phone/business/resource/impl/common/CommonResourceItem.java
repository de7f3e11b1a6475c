package com.soldaza.phone.business.resource.impl.common;

public class CommonResourceItem {
}
