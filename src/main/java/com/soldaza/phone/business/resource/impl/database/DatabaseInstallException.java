package com.soldaza.phone.business.resource.impl.database;

public class DatabaseInstallException {
}
