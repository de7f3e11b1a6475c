package com.soldaza.phone.business.abtest;

public class ProFeatureRecord {
}
