package com.soldaza.phone.business.ai.bean;

/**
 * The result of an AI style task (no field is read by the app).
 */
public class AiStylizationTaskResultBean {
}
