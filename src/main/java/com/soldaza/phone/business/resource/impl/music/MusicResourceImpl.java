package com.soldaza.phone.business.resource.impl.music;

public class MusicResourceImpl {
}
