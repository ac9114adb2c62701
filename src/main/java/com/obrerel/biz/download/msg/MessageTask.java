package com.obrerel.biz.download.msg;

/**
 * 队列消息执行接口。
 */
public interface MessageTask {

    /**
     * handle message。
     *
     * @param id 消息标志。
     * @return 返回 false 时消息保留，稍后重试。
     * @throws Exception 执行出错时抛出异常。
     */
    boolean handle(String id, String message) throws Exception;
}
