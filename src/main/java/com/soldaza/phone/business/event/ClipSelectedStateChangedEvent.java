package com.soldaza.phone.business.event;

public class ClipSelectedStateChangedEvent {
}
