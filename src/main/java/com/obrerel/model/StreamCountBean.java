/*
 * A response that carries a status code and a nested DataDTO with the stream count.
 */
package com.obrerel.model;

public class StreamCountBean {
    /**
     * code : 000000
     * data : {"streamCount":10}
     */

    private String code;
    private DataDTO data;

    public StreamCountBean(String code, DataDTO data) {
        this.code = code;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // data prints through Object.toString because DataDTO does not override it. The output
        // therefore shows a class name and hash, not the count.
        return "StreamCountBean{" +
                "code='" + code + '\'' +
                ", data=" + data +
                '}';
    }

    public static class DataDTO {
        /**
         * streamCount : 10
         */

        private Integer streamCount;

        /**
         * Returns an Integer that may be null. Unboxing it into an int throws NullPointerException
         * when the count was never set.
         */
        public Integer getStreamCount() {
            return streamCount;
        }

        public void setStreamCount(Integer streamCount) {
            this.streamCount = streamCount;
        }
    }
}
