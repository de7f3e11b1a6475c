// Stand-in data class of the cydelor AI face fusion client: the service's answer to a cancel.
package com.cydelor.ai.galriza;

public class CancelResponse {
    public int code;
    public String message;

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }
}
