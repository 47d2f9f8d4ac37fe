/*
 * Contract for supplying user profiles by id, configuring notifications, deciding per conversation
 * id whether a new message shows one, and prefetching profiles for many ids in the background,
 * which may throw.
 */
package com.obbevik.common;

import android.app.Notification;

import com.obbevik.item.UserInfo;

import java.util.List;

public interface UserInfoFactory {

    /**
     * 根据用户id获取用户信息
     *
     * @param userId 用户id
     */
    UserInfo getUserInfoById(String userId);

    /**
     * 自定义配置Notification，如配置NotificationIcon，NotificationTitle，NotificationText，通知方式：铃声/震动，点击通知后跳转的页面等
     *
     * @param notification 通知对象
     */
    void configureNotification(Notification notification);

    /**
     * 新消息到来时是否显示通知
     */
    boolean showNotificationWhenNewMessageCome(String conversationId);

    /**
     * 根据Id列表在后台拉取并缓存相应的用户信息
     */
    void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception;
}
