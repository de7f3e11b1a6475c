package com.soldaza.phone.business.ai.bean;

/**
 * The progress of an AI style task (no field is read by the app).
 */
public class AiStylizationTaskProgressBean {
}
