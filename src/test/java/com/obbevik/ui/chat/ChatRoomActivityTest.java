/*
 * Checks that the chat room shows the goods named by the "goodsId" extra in its header, for the
 * conversation given by "convid". It also checks that pressing send with no text shows a toast and
 * adds no message, either stored or in the list.
 */
package com.obbevik.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.fragment.TransactionFragment01Test;
import com.obbevik.ui.ChatMessageListActivityTest;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatRoomActivityTest {

	@Test
	public void showsGoodsAndRefusesEmptyText() throws Exception {
		AVOSCloud.reset();
		// AsyncTask work runs on the calling thread, so the header is loaded by the time idle()
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		AVUser seller = MallData.user("卖家");
		AVObject goods = TransactionFragment01Test.goods(seller, "手办", "广州", false);
		// A second user is made after the seller's goods, so the room is opened by a user other
		// than the seller.
		MallData.user("买家");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class);
		intent.putExtra("convid", ChatMessageListActivityTest.conversation(seller).getConversationId());
		intent.putExtra("goodsId", goods.getObjectId());
		Activity chat = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
		Route.idle();
		// The header is the goods name, two spaces, then the price with two decimals.
		assertEquals("手办  ￥10.00", ((TextView) chat.findViewById(R.id.chatRoomGoods)).getText().toString());
		chat.findViewById(R.id.chatRoomSend).performClick();
		Route.idle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// The single stored message and the single list row are not from this send, which was
		// refused. An empty send leaves both counts where they were.
		assertEquals(1, new AVQuery<AVObject>("_ConversationMessage").count());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chatRoomList)).getAdapter().getCount());
	}
}
