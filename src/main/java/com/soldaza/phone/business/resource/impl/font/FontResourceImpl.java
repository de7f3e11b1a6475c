package com.soldaza.phone.business.resource.impl.font;

public class FontResourceImpl {
}
