/*
 * Serializable host configuration: a cc string, a ts long and a Host whose versioned Data lists
 * host strings per service, with a single string beside most lists. Every field is public and has
 * no accessors, so readers must handle null nested objects and lists themselves.
 */
package com.obrerel.model.net;

import java.io.Serializable;
import java.util.List;

public class BaseHostsBean implements Serializable {
    public String cc;
    public Host hosts;
    public long ts;

    public static class Data {
        public List<String> api;
        public String apiHe;
        public String apiIsp;
        public List<String> apiLive;
        public String apiLiveIsp;
        public List<String> crawl;
        public List<String> h5;
        public String h5Isp;
        public List<String> h5Live;
        public List<String> log;
        public String logIsp;
        public List<String> msg;
        public String msgIsp;
        public List<String> source;
        public String sourceIsp;
        public List<String> upload;
        public String uploadIsp;
    }

    public static class Host {
        public Data data;
        /**
         * Primitive, so a missing version reads as 0.
         */
        public int dataVersion;
    }
}
