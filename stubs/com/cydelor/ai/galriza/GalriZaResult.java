// Stand-in data class of the cydelor AI face fusion client: the state of a job (status 0 waiting, 1 running, 2 done, negative failed).
package com.cydelor.ai.galriza;

public class GalriZaResult {
    public int code;
    public String message;
    public Data data;

    public static class Data {
        public int status;
        public float progress;
        public long waitTime;
        public String resultUrl;
    }

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }
}
