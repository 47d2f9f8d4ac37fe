/*
 * Walks the withdrawal flow across MyRevenueActivity, WithdrawCidActivity, AddBankCardActivity and
 * AmountWithdrawActivity. Each screen is built from the intent the previous one started, and
 * results are handed back with receiveResult. The first test stores a balance, adds a bank card
 * and withdraws part of the balance, then checks the saved request and the new balances. The
 * second checks the amount and account rules, a form that rejects an empty name, and choosing an
 * Alipay account. setUp signs in a seller user, and the cash rows belong to that user.
 */
package com.obbevik.ui.withdraw;

import static com.obbevik.ui.Route.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.obbevik.ui.MallData;
import com.obbevik.ui.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MyRevenueActivityTest {

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		MallData.user("seller");
	}

	/**
	 * Stores the current user's balance row. residualCash is what is left to withdraw and getCash
	 * what has been withdrawn, as the 100/20 to 70/50 change after a withdrawal of 30 shows.
	 */
	private static void cash(double residual, double got) throws Exception {
		AVObject cash = new AVObject("JYUserCash");
		cash.put("user", AVUser.getCurrentUser());
		cash.put("residualCash", residual);
		cash.put("getCash", got);
		cash.save();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the next started activity has the given type and builds it from that same
	 * intent, so the extras the caller set reach it.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Adds an account from WithdrawCidActivity through AddBankCardActivity. */
	private static void addAccount(WithdrawCidActivity accounts, int button, int[] fields, String[] values) {
		accounts.findViewById(button).performClick();
		Intent toAdd = shadowOf(accounts).getNextStartedActivity();
		AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, toAdd).setup().get();
		// Fills fields[i] with values[i] for each value given, so fields past values.length stay
		// empty. fields must be at least as long as values.
		for (int i = 0; i < values.length; i++) {
			((EditText) add.findViewById(fields[i])).setText(values[i]);
		}
		add.findViewById(R.id.addCommit).performClick();
		// The form finishing means it passed its checks, and only then is its result handed back
		// to the accounts screen. Otherwise the toast from the failed check is left for the caller
		// to read.
		if (add.isFinishing()) {
			shadowOf(accounts).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
			Route.idle();
		}
	}

	/**
	 * The bank form's fields, in the order the value arrays use: name, card number, bank,
	 * sub-branch and phone.
	 */
	private static final int[] BANK_FIELDS = { R.id.cardName, R.id.cardNum, R.id.cardBank, R.id.subBank, R.id.phoneNumberBank };

	@Test
	public void revenueAddCardAndWithdraw() throws Exception {
		cash(100, 20);
		MyRevenueActivity revenue = Robolectric.buildActivity(MyRevenueActivity.class).setup().get();
		Route.idle();
		// Amounts are shown with two decimals, so 100 becomes 100.00.
		assertEquals("100.00", text(revenue, R.id.noneRevenue));
		assertEquals("20.00", text(revenue, R.id.marchRevenue));

		revenue.findViewById(R.id.myRevenueAccount).performClick();
		WithdrawCidActivity accounts = next(revenue, WithdrawCidActivity.class);
		addAccount(accounts, R.id.withdrawAddBank, BANK_FIELDS, new String[] { "李四", "6222000011112222", "工商银行", "南京路支行", "13900000000" });
		ListView list = (ListView) accounts.findViewById(R.id.withdrawCidList);
		assertEquals(1, list.getAdapter().getCount());
		// A card is shown by its last four digits, so 6222000011112222 is shown as 尾号2222.
		assertEquals("尾号2222储蓄卡", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.withdrawCardNum)).getText().toString());

		ViewGroup bar = (ViewGroup) revenue.findViewById(R.id.myRevenueBar);
		// The withdraw button is the bar's last child.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		final AmountWithdrawActivity withdraw = next(revenue, AmountWithdrawActivity.class);
		// The page fills in its account after it starts. waitFor holds until the card's tail is
		// shown, so the confirm that follows has an account to use.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "尾号2222储蓄卡".equals(text(withdraw, R.id.endNum));
			}
		});
		((EditText) withdraw.findViewById(R.id.guarateeCash)).setText("30");
		withdraw.findViewById(R.id.ConfirmRollout).performClick();
		// Confirming opens a dialog, and mdialog_exit is its commit button.
		View commit = ShadowDialog.getLatestDialog().findViewById(R.id.mdialog_exit);
		commit.performClick();
		// no second tap while the request is being saved
		assertFalse(commit.isEnabled());
		Route.idle();
		// Saving the request finishes the page.
		assertTrue(withdraw.isFinishing());
		AVObject request = new AVQuery<AVObject>("JYGetCash").find().get(0);
		assertEquals(30.0, request.getDouble("money"), 0.001);
		assertEquals("工商银行", request.getJSONObject("cardInfo").getString("bankName"));
		AVObject cash = new AVQuery<AVObject>("JYUserCash").find().get(0);
		// 100 - 30 leaves 70 residual, and 20 + 30 makes 50 withdrawn.
		assertEquals(70.0, cash.getDouble("residualCash"), 0.001);
		assertEquals(50.0, cash.getDouble("getCash"), 0.001);
	}

	@Test
	public void withdrawChecksAmountAndAccountAndTheFormChecksItsFields() throws Exception {
		MyRevenueActivity revenue = Robolectric.buildActivity(MyRevenueActivity.class).setup().get();
		Route.idle();
		// With no JYUserCash row, the balance shows as 0.00.
		assertEquals("0.00", text(revenue, R.id.noneRevenue));

		// The money extra caps the amount that can be withdrawn, here at 50.
		AmountWithdrawActivity withdraw = Robolectric.buildActivity(AmountWithdrawActivity.class,
				new Intent().putExtra("money", 50.0)).setup().get();
		Route.idle();
		withdraw.findViewById(R.id.ConfirmRollout).performClick();
		assertEquals("请输入金额!", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.guarateeCash)).setText("60");
		withdraw.findViewById(R.id.ConfirmRollout).performClick();
		// 60 is above the cap of 50.
		assertEquals("提现超额", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.guarateeCash)).setText("10");
		withdraw.findViewById(R.id.ConfirmRollout).performClick();
		// 10 passes the amount check, but no account has been chosen yet.
		assertEquals("请填写提现账号", ShadowToast.getTextOfLatestToast());

		withdraw.findViewById(R.id.addAlipayCid).performClick();
		WithdrawCidActivity accounts = next(withdraw, WithdrawCidActivity.class);
		// Only the name and card number are given, and the name is empty. The form stays open, so
		// nothing is added and the empty-name toast shows.
		addAccount(accounts, R.id.withdrawAddBank, BANK_FIELDS, new String[] { "", "6222000011112222" });
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		addAccount(accounts, R.id.withdrawAddAlipay, new int[] { R.id.textAlipayName, R.id.textAlipayAccount, R.id.textphoneNumberZFB },
				new String[] { "李四", "li@example.com", "13900000000" });
		ListView list = (ListView) accounts.findViewById(R.id.withdrawCidList);
		// Only the Alipay account was added.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Tapping the item sets WithdrawCidActivity's result, which is handed to withdraw as the
		// answer to its request for that screen. endNum then shows the Alipay account after 账号.
		shadowOf(withdraw).receiveResult(new Intent(withdraw, WithdrawCidActivity.class), shadowOf(accounts).getResultCode(),
				shadowOf(accounts).getResultIntent());
		assertEquals("账号li@example.com", text(withdraw, R.id.endNum));
	}
}
