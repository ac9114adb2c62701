/*
 * Cached DNS result for one host: an address string, possibly several joined by "---", plus valid
 * and expired flags; BpDnsHelper sets valid when it parses a response, and sets expired with an
 * empty address after 10 minutes.
 */
package com.obrerel.common.network.dns;

import java.io.Serializable;

public class DnsInfo implements Serializable {

    private String ipStr;
    private boolean isValid;
    private boolean isExpired;

    public String getIpStr() {
        return ipStr;
    }

    public boolean isExpired() {
        return isExpired;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public void setIpStr(String ipStr) {
        this.ipStr = ipStr;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }




}
