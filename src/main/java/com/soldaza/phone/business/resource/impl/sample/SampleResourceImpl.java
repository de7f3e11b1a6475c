package com.soldaza.phone.business.resource.impl.sample;

public class SampleResourceImpl {
}
