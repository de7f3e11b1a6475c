package eh;

/**
 * Settings of the cloud algorithm service: its host, the model id and whether result links are
 * fetched over https. The host is set at run time (system property "ai.cloud.base_url" by default).
 */
public final class AlgoConfig {
    private static final AlgoConfig INSTANCE = new AlgoConfig();

    private String host = System.getProperty("ai.cloud.base_url", "");
    private String modelId = System.getProperty("ai.cloud.model_id", "");
    private boolean httpsEnabled = true;
    private String cp = "soldaza";
    private int version = 1;

    private AlgoConfig() {
    }

    public static AlgoConfig getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host == null ? "" : host;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId == null ? "" : modelId;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public String getCp() {
        return cp;
    }

    public int getVersion() {
        return version;
    }
}
