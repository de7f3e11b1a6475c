package com.soldaza.phone.business.iab.bean;

public class PurchaseHistoryTrackBean {
}
