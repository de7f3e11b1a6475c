// Stand-in data class of the cydelor AI face fusion client: the links of uploaded pictures.
package com.cydelor.ai.galriza;

import java.util.List;

public class UploadImageResponse {
    public int code;
    public String message;
    public List<String> data;

    public boolean isSuccess() {
        return code == 0 || code == 200;
    }
}
