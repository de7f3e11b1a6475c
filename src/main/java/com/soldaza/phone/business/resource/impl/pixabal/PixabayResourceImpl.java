package com.soldaza.phone.business.resource.impl.pixabal;

public class PixabayResourceImpl {
}
