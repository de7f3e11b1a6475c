package com.soldaza.phone.business.resource.impl.gif;

public class GifResourceImpl {
}
