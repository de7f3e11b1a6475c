package com.soldaza.phone.business.resourcedata;

public class ResourceGroupDispatcher {
}
