/*
 * Derives every GX cloud address from one JVM system property and falls back to the built-in
 * default when the property is unset. The property is read fresh on each call.
 */
package com.soldaza.phone.business.api.gxcloud;

/**
 * Addresses of the GX cloud. The base URL is the system property {@value #BASE_URL_PROPERTY}.
 */
public final class GXCloudHost {

    public static final String BASE_URL_PROPERTY = "gx.cloud.base_url";
    public static final String DEFAULT_BASE_URL = "https://gx.example/";

    public static final Companion Companion = new Companion();

    private GXCloudHost() {
    }

    public static final class Companion {
        private Companion() {
        }

        public String getBASE_URL() {
            return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        }

        public String getFACE_FUSION_URL() {
            // Both face URLs are the base URL plus "style/v1/", so they are always equal and
            // follow any change of the property.
            return getBASE_URL() + "style/v1/";
        }

        public String getFACE_DRIVEN_URL() {
            return getBASE_URL() + "style/v1/";
        }
    }
}
