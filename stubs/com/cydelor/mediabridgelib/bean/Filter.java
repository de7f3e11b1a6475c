// Stand-in for the media bridge SDK's filter bean: a named filter resource.
package com.cydelor.mediabridgelib.bean;

public class Filter {
    public String name;
    public String path;
}
