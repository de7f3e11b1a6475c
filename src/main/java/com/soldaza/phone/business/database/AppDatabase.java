package com.soldaza.phone.business.database;

public class AppDatabase {
}
