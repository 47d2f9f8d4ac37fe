/*
 * Text chat screen for one instant-messaging conversation, opened as the logged-in user from the
 * convid extra. onCreate starts three independent loads: the other member's name for the title, a
 * goods summary for the optional goodsId, and the messages. A successful send reloads the whole
 * message list instead of appending to it, and each reload first calls conv.read(). The adapter
 * compares each message's sender with selfId to align and colour its bubble.
 */
package com.obbevik.ui.chat;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.obbevik.R;
import com.obbevik.common.ConversationHelper;
import com.obbevik.common.StringUtils;
import com.obbevik.item.CacheService;
import com.obbevik.item.JYGoodsModel;
import com.valderio.consult.adapter.TedoBaseAdapter;
import com.valderio.consult.ui.BaseActivity;
import com.valderio.consult.utils.MainUtils;
import com.valderio.consult.view.TitleRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天室：显示对话（"convid"）的文字消息并发送文字消息，"goodsId"是所聊的闲置商品
 */
public class ChatRoomActivity extends BaseActivity {
	private TitleRelativeLayout chatRoomBar;
	private TextView chatRoomGoods;
	private ListView chatRoomList;
	private EditText chatRoomInput;
	private AVIMConversation conv;
	/**
	 * The current user's objectId. It is both the client id used to open the conversation and the
	 * value compared with each message's sender.
	 */
	private String selfId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_room_text);
		chatRoomBar = (TitleRelativeLayout) findViewById(R.id.chatRoomBar);
		chatRoomGoods = (TextView) findViewById(R.id.chatRoomGoods);
		chatRoomList = (ListView) findViewById(R.id.chatRoomList);
		chatRoomInput = (EditText) findViewById(R.id.chatRoomInput);
		chatRoomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 以当前用户的身份打开对话，发出的消息才是当前用户的
		selfId = AVUser.getCurrentUser().getObjectId();
		// Requires a logged-in user and a convid extra.
		conv = AVIMClient.getInstance(selfId).getConversation(getIntent().getExtras().getString("convid"));
		// The three loads run concurrently and each one updates only its own view, so the order in
		// which they finish does not matter.
		loadName();
		loadGoods(getIntent().getExtras().getString("goodsId"));
		loadMessages();

		findViewById(R.id.chatRoomSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = chatRoomInput.getText().toString().trim();
				if (TextUtils.isEmpty(text)) {
					MainUtils.showToast(getApplication(), "请输入内容");
					return;
				}
				AVIMTextMessage message = new AVIMTextMessage();
				message.setText(text);
				conv.sendMessage(message, new AVIMConversationCallback() {
					@Override
					public void done(AVException e) {
						if (e == null) {
							// The input is cleared only after a successful send, so text from a
							// failed send stays editable.
							chatRoomInput.setText("");
							loadMessages();
						} else {
							MainUtils.showToast(getApplication(), e.getLocalizedMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * 标题显示对方的昵称（先缓存对方用户）
	 */
	private void loadName() {
		// cacheUsers blocks, so it runs on a background thread, and the title is set on the UI
		// thread in onPostExecute.
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					// Caches only the one other member, the same step ConversationManager performs
					// for every conversation.
					CacheService.cacheUsers(Arrays.asList(ConversationHelper.otherIdOfConv(conv)));
				} catch (AVException e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				// If caching fails, the title keeps its layout default.
				if (e == null) {
					chatRoomBar.setText(ConversationHelper.nameOfConv(conv));
				}
			}
		}.execute();
	}

	/**
	 * 显示所聊的商品
	 */
	private void loadGoods(String goodsId) {
		// A chat with no goodsId hides the goods strip entirely.
		if (goodsId == null) {
			chatRoomGoods.setVisibility(View.GONE);
			return;
		}
		AVQuery<JYGoodsModel> query = AVQuery.getQuery("JYGoods");
		// Filtering on objectId matches at most one object, so list.get(0) is that goods.
		query.whereEqualTo("objectId", goodsId);
		query.findInBackground(new FindCallback<JYGoodsModel>() {
			@Override
			public void done(List<JYGoodsModel> list, AVException e) {
				if (e == null && list != null && list.size() > 0) {
					// Shows the name, two spaces and the price formatted by
					// StringUtils.setDoublePrice after the ￥ sign.
					chatRoomGoods.setText(list.get(0).getName() + "  ￥"
							+ StringUtils.setDoublePrice(list.get(0).getPrice()));
				}
			}
		});
	}

	private void loadMessages() {
		conv.read();
		// Requests at most 100 messages, so anything beyond that is not shown.
		conv.queryMessages(100, new AVIMMessagesQueryCallback() {
			@Override
			public void done(List<AVIMMessage> messages, AVException e) {
				if (e == null) {
					List<AVIMTextMessage> textMessages = new ArrayList<AVIMTextMessage>();
					for (AVIMMessage message : messages) {
						// Non-text messages are dropped, so positions index this filtered list
						// rather than the raw query result.
						if (message instanceof AVIMTextMessage) {
							textMessages.add((AVIMTextMessage) message);
						}
					}
					// Each load replaces the old rows with a new adapter, and setSelection then
					// scrolls to the last message.
					chatRoomList.setAdapter(new MessageAdapter(ChatRoomActivity.this, textMessages));
					chatRoomList.setSelection(textMessages.size() - 1);
				}
			}
		});
	}

	/**
	 * 自己的消息靠右，对方的靠左
	 */
	private class MessageAdapter extends TedoBaseAdapter<AVIMTextMessage> {

		public MessageAdapter(Context context, List<AVIMTextMessage> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.item_chat_room_text, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.chatRoomText);
			text.setText(list.get(position).getText());
			// getFrom is the sender's client id, which equals selfId for messages this user sent.
			// The row's root is cast to LinearLayout to set its gravity, so the item layout root
			// must be one.
			boolean isSelf = selfId.equals(list.get(position).getFrom());
			((LinearLayout) convertView).setGravity(isSelf ? Gravity.RIGHT : Gravity.LEFT);
			// Set in both branches, so a recycled row never keeps the other side's colour.
			text.setBackgroundColor(isSelf ? 0xffffda46 : 0xffffffff);
			return convertView;
		}
	}
}
