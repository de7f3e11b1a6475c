package com.soldaza.phone.business.resource.impl.theme;

public class ThemeResourceImpl {
}
