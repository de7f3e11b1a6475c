package com.soldaza.phone.business.poster.notification;

public class NoticeServicers {
}
