package com.obbevik.common;

/**
 * 消息代理；只作字段类型使用
 */
public class MessageAgent {

}
