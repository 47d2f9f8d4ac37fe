package com.obbevik.item;

/**
 * 聊天用户信息
 */
public class UserInfo {
}
