/*
 * Wraps the output of one AI style task: responseUrls holds its single styleUrl.
 */
package com.soldaza.phone.business.api.gxcloud.bean;

/**
 * The result of one AI style task.
 */
public class StyleResultUrls {

    private ResponseUrls responseUrls;

    public ResponseUrls getResponseUrls() {
        return responseUrls;
    }

    public static class ResponseUrls {
        private String styleUrl;

        public String getStyleUrl() {
            return styleUrl;
        }
    }
}
