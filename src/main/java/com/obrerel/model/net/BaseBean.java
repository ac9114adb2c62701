package com.obrerel.model.net;

/**
 * A server reply whose payload sits under "data".
 */
public class BaseBean<T> extends CommonCode {

    public T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
