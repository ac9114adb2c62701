package com.obrerel.model;

/**
 * A value kept by the object caches, stored to disk as JSON ({"data": ...}).
 */
public class Cache<T> {

    private T data;

    public Cache() {
    }

    public Cache(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
