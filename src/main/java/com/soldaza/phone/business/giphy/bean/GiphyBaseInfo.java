package com.soldaza.phone.business.giphy.bean;

public class GiphyBaseInfo<T> {
}
