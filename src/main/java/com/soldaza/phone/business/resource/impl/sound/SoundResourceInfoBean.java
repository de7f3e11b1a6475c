package com.soldaza.phone.business.resource.impl.sound;

public class SoundResourceInfoBean {
}
