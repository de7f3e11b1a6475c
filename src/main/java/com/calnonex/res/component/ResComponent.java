package com.calnonex.res.component;

public class ResComponent {
}
