package com.soldaza.phone.business.ai.bean;

public class AiStylizationTaskProgressBean {
}
