/*
 * Holds a shared host string for the face cartoon service, reached through a holder class whose
 * static instance is created when the holder is first used. getHost throws
 * IllegalArgumentException while the host is null or still the empty default, so setHost must run
 * before any call is built.
 */
package cloud.valberex;

public class FaceCartoonConfig {

    public String host = "";

    public static class ConfigHolder {
        public static final FaceCartoonConfig instance = new FaceCartoonConfig();

        public static FaceCartoonConfig getInstance() {
            return instance;
        }
    }

    public FaceCartoonConfig() {

    }

    public static FaceCartoonConfig getInstance() {
        return ConfigHolder.getInstance();
    }

    public String getHost() {
        if (host == null || host.isEmpty()) {
            throw new IllegalArgumentException("Cloud FaceCartoonPic Algo Host is illegal");
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

}
