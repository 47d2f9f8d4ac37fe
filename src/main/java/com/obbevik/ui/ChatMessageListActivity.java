/*
 * Lists chat conversations and opens a chat room for the one the user taps. onCreate sets the
 * title, points BaseListView at a DataFactory that returns every room from
 * ConversationManager.findAndCacheRooms, and starts the first load with onRefresh. onResume
 * installs a fresh factory and adapter. RoomListAdapter fills each row with the conversation name,
 * the other member's avatar from CacheService, the last message's time and outline, and an unread
 * badge.
 */
package com.obbevik.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.obbevik.R;
import com.obbevik.adapter.BaseListAdapter;
import com.obbevik.common.ConversationHelper;
import com.obbevik.common.MessageHelper;
import com.obbevik.common.StringUtils;
import com.obbevik.common.ViewHolder;
import com.obbevik.item.CacheService;
import com.obbevik.item.Room;
import com.obbevik.service.ConversationManager;
import com.obbevik.ui.chat.ChatRoomActivity;
import com.obbevik.view.xlist.BaseListView;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表
 * 
 */
public class ChatMessageListActivity extends BaseActivity {

  private TitleRelativeLayout titlechatBar;
  private BaseListView msgListView;
  private ConversationManager conversationManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_chat_message);
    titlechatBar = (TitleRelativeLayout) findViewById(R.id.titlechatBar);
    titlechatBar.setText("聊天消息");
    titlechatBar.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    msgListView = (BaseListView) findViewById(R.id.msgListView);
    conversationManager = ConversationManager.getInstance();
    // skip and limit are ignored and the whole room list is returned on every load, which fits
    // with pull-to-load being disabled below.
    msgListView.init(new BaseListView.DataFactory<Room>() {
      @Override
      public List<Room> getDatasInBackground(int skip, int limit, List<Room> currentDatas)
          throws Exception {
        return conversationManager.findAndCacheRooms();
      }
    }, new RoomListAdapter(getApplication()));
    msgListView.setItemListener(new BaseListView.ItemListener<Room>() {
      @Override
      public void onItemSelected(Room item) {
        Intent intent = new Intent();
        intent.setClass(ChatMessageListActivity.this, ChatRoomActivity.class);
        // ChatRoomActivity receives only the conversation id, under the "convid" key.
        intent.putExtra("convid",item.getConv().getConversationId());
        startActivity(intent);
      }
    });
    msgListView.setToastIfEmpty(false);
    msgListView.setPullLoadEnable(false);
    // Starts the first background load; until it finishes, the list is empty.
    msgListView.onRefresh();
  }

  @Override
  public void onResume() {
    super.onResume();
    // This repeats the onCreate setup with a new adapter; this method itself does not call
    // onRefresh.
    msgListView.init(new BaseListView.DataFactory<Room>() {
      @Override
      public List<Room> getDatasInBackground(int skip, int limit, List<Room> currentDatas)
          throws Exception {
        return conversationManager.findAndCacheRooms();
      }
    }, new RoomListAdapter(getApplication()));
  }

  /**
   * 对话列表adapter
   * 
   */
  public class RoomListAdapter extends BaseListAdapter<Room> {

    public RoomListAdapter(Context context) {
      super(context);
    }

    @Override
    public int getCount() {
      return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Rows are inflated only when no recycled view is offered; otherwise the recycled row's
      // fields are overwritten.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.conversation_item, parent, false);
      }
      ImageView recentAvatarView = ViewHolder.findViewById(convertView, R.id.orderAvatar);
      TextView recentNameView = ViewHolder.findViewById(convertView, R.id.recent_time_text);
      TextView recentMsgView = ViewHolder.findViewById(convertView, R.id.systemRecentMsg);
      TextView recentTimeView = ViewHolder.findViewById(convertView, R.id.recent_teim_text);
      TextView recentUnreadView = ViewHolder.findViewById(convertView, R.id.recent_unread);

      Room room = (Room) datas.get(position);
      recentNameView.setText(ConversationHelper.nameOfConv(room.getConv()));
      // The avatar belongs to the other member, found by id in CacheService; without an "avatar"
      // file, the launcher icon is shown.
      AVUser user =
          CacheService.lookupUser(ConversationHelper.otherIdOfConv(room.getConv()));
      if (user.getAVFile("avatar") != null) {
          MainUtils.showImage(recentAvatarView,user.getAVFile("avatar").getUrl(),true);
      } else {
        recentAvatarView.setImageResource(R.drawable.ic_launcher);
      }

      if (room.getLastMsg() != null) {
        // The message timestamp is read as milliseconds since the epoch and formatted by
        // StringUtils.getTime.
        Date date = new Date(room.getLastMsg().getTimestamp());
        recentTimeView.setText(StringUtils.getTime(date));
        recentMsgView.setText(MessageHelper.outlineOfMsg(room.getLastMsg()));
      }

      int num = room.getUnreadCount();
      // The badge shows only for a positive unread count; for zero it is hidden.
      if (num > 0) {
        recentUnreadView.setVisibility(View.VISIBLE);
        recentUnreadView.setText(num + "");
      } else {
        recentUnreadView.setVisibility(View.GONE);

      }
      return convertView;
    }
  }
}
