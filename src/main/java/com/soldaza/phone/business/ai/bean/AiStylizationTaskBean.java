package com.soldaza.phone.business.ai.bean;

/**
 * A submitted AI style task (no field is read by the app).
 */
public class AiStylizationTaskBean {
}
