// Stand-in data class of the cydelor AI face fusion client: the job that a submit started.
package com.cydelor.ai.galriza;

public class GalriZaResponse {
    public int code;
    public String message;
    public Data data;

    public static class Data {
        public String jobId;
    }

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }
}
