/*
 * Stands for a layer without a resource, as resource type 0.
 */
package com.cydelor.slideplayersdk.param;

/** No resource. */
public class SPNoneParam extends SPResParam {
    @Override
    public int getResType() {
        return 0;
    }
}
