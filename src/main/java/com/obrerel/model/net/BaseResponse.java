package com.obrerel.model.net;

/**
 * The reply envelope as the subscription endpoints name it; the same shape as BaseBean.
 */
public class BaseResponse<T> extends BaseBean<T> {
}
