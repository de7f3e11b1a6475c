package com.soldaza.phone.business.resource.impl.caption;

public class CaptionResource {
}
