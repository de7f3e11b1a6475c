package com.soldaza.phone.business.resourcedata;

public class ResourceDataAdapter<T, U> {
}
