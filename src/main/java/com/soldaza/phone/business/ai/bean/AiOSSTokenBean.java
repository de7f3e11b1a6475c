package com.soldaza.phone.business.ai.bean;

/**
 * The upload token of the AI style service's object storage (no field is read by the app).
 */
public class AiOSSTokenBean {
}
