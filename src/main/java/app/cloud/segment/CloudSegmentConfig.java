/*
 * Holds the one process-wide segmentation host, reached through a holder-class singleton. setHost
 * must store a non-empty value before getHost is called, because getHost throws
 * IllegalArgumentException on null or empty.
 */
package app.cloud.segment;

public class CloudSegmentConfig {
    /**
     * The JVM initialises INSTANCE only when this holder class is first used, which gives lazy
     * creation without locking.
     */
    public static class SingletonHolder {
        public static final CloudSegmentConfig INSTANCE = new CloudSegmentConfig();

        public static CloudSegmentConfig getInstance() {
            return INSTANCE;
        }
    }

    public static CloudSegmentConfig getInstance() {
        return SingletonHolder.getInstance();
    }

    // Image Segmentation
    public String host = "";

    public String getHost() {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud Segment Algo Host is illegal");
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }


}
