/*
 * One entry of the Answer array in a Google DNS JSON response, which Gson fills by matching the
 * field names to the JSON keys TTL, data, name and type; BpDnsHelper reads only type and data.
 */
package com.obrerel.common.network.dns;

import java.io.Serializable;

public class GoogleDnsInfo implements Serializable {
    private int TTL;
    private String data;
    private String name;
    private int type;


    public int getTTL() {
        return TTL;
    }

    public String getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }


    public void setData(String data) {
        this.data = data;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTTL(int TTL) {
        this.TTL = TTL;
    }

    public void setType(int type) {
        this.type = type;
    }
}
