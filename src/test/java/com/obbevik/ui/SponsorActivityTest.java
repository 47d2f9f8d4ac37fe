/*
 * Tests the sponsor flow starting from the index menu. The sponsor grid leads either to a sponsor
 * page or, when a sponsor's showActivity is true, straight to its event. The sponsor page shows
 * name, address, image count, linked stores, an event pager and comments. From it the photo wall,
 * the comment album and an event screen can be opened, and collect and the pager arrows can be
 * used. setUp saves one sponsor with two images, one store, two events and one comment with one
 * image. The counts asserted later follow from those numbers. The helper methods build the rows
 * and walk view trees.
 */
package com.obbevik.ui;

import static com.obbevik.ui.MallData.file;
import static com.obbevik.ui.Route.idle;
import static com.obbevik.ui.MallData.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.google.common.util.concurrent.MoreExecutors;
import com.obbevik.R;
import com.valderio.consult.ui.AlbumPagerActivity;
import com.valderio.consult.ui.PhotoWallActivity;
import com.valderio.consult.view.ImageViewWithCircle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SponsorActivityTest {

	private AVObject sponsor;

	@Before
	public void setUp() throws Exception {
		AVOSCloud.reset();
		ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
		// This sponsor has showActivity false, so tapping it in the grid opens the sponsor page
		// and not an event.
		sponsor = sponsor("漫展主办方", false);
		sponsor.put("contactAddr", "上海市人民广场");
		sponsor.put("images", Arrays.asList(file("a.png"), file("b.png")));
		// The sponsor is saved a second time because the address and images are put after the
		// first save in sponsor().
		sponsor.save();
		AVObject store = new AVObject("ECStore");
		store.put("name", "漫控店");
		store.put("logo", file("logo.png"));
		store.put("sponsor", sponsor);
		store.save();
		activity("春季漫展", sponsor);
		activity("秋季漫展", sponsor);
		AVObject comment = new AVObject("ECComment");
		// The comment is linked to the sponsor by object id in itemId, not by a pointer.
		comment.put("itemId", sponsor.getObjectId());
		comment.put("content", "现场照片");
		comment.put("images", Arrays.asList(file("c.png")));
		comment.save();
	}

	/**
	 * Saves a sponsor with a name, logo and the showActivity flag and returns it. Callers that add
	 * fields must save again.
	 */
	private static AVObject sponsor(String name, boolean showActivity) throws Exception {
		AVObject s = new AVObject("ECSponsor");
		s.put("name", name);
		s.put("logo", file("logo.png"));
		s.put("showActivity", showActivity);
		s.save();
		return s;
	}

	/**
	 * Saves an event tied to the sponsor through sponsorId. The event has three images, so its
	 * photo wall has 3 entries, and one text block reading the name plus a fixed suffix, which
	 * showsEvent checks. The author is a new, unsaved AVUser carrying only a nickname and an
	 * avatar.
	 */
	private static AVObject activity(String name, AVObject sponsor) throws Exception {
		AVUser author = new AVUser();
		author.put("nickName", "策展人");
		author.put("avatar", file("avatar.png"));
		AVObject main = new AVObject("ECActivityMain");
		main.put("type", 1);
		AVObject text = new AVObject("ECActivityDetail");
		text.put("type", 1);
		text.put("content", name + "的日程");
		AVObject a = new AVObject("ECActivityNew");
		a.put("name", name);
		a.put("content", name + "欢迎你");
		a.put("logo", file("act.png"));
		a.put("images", Arrays.asList(file("p1.png"), file("p2.png"), file("p3.png")));
		a.put("mainInfo", main);
		a.put("detailInfo", Arrays.asList(text));
		a.put("user", author);
		a.put("sponsorId", sponsor);
		a.save();
		return a;
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the given type. The view itself
	 * is tested before its children, so a matching ViewGroup returns itself. It returns null when
	 * nothing matches, and the loop condition makes non-groups end the search at once.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Starts the event screen and checks it shows the event's name, content and text block. */
	private static ShowActivity showsEvent(Intent intent, String name) throws Exception {
		// The cast fails with ClassCastException if the intent starts any screen other than
		// ShowActivity.
		ShowActivity show = (ShowActivity) Route.start(intent);
		assertEquals(name, ((TextView) show.findViewById(R.id.title)).getText().toString());
		// titleClent is expected to show the event's content, which activity() builds as the name
		// plus a fixed suffix.
		assertEquals(name + "欢迎你", ((TextView) show.findViewById(R.id.titleClent)).getText().toString());
		LinearLayout desc = (LinearLayout) show.findViewById(R.id.desc_list);
		assertEquals(name + "的日程", ((TextView) desc.getChildAt(desc.getChildCount() - 1)).getText().toString());
		return show;
	}

	/**
	 * Builds the grid cell at the position straight from the adapter, with no convertView, and
	 * clicks its image. It then returns the next started intent, which is null if the click
	 * started nothing.
	 */
	private static Intent tapSponsor(MoreSponsor more, int position) {
		GridView grid = (GridView) more.findViewById(R.id.moreSponsor);
		grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_image).performClick();
		idle();
		return shadowOf(more).getNextStartedActivity();
	}

	@Test
	public void sponsorPageWithStoresEventsPhotoWallAndAlbum() throws Exception {
		// A second sponsor with showActivity true and its own event, so the grid has two entries
		// and the screen opened depends on the flag.
		activity("动漫节开幕", sponsor("动漫节", true));
		IndexActivity index = Route.launch().get();
		index.findViewById(R.id.menuSponsor).performClick();
		MoreSponsor more = Robolectric.buildActivity(MoreSponsor.class, shadowOf(index).getNextStartedActivity()).setup().get();
		idle();
		// Position 1 is the showActivity sponsor, and tapping it opens its event directly.
		// Position 0 is the setUp sponsor, which opens the sponsor page. This relies on the grid
		// listing the setUp sponsor first.
		showsEvent(tapSponsor(more, 1), "动漫节开幕");
		SponsorActivity page = Robolectric.buildActivity(SponsorActivity.class, tapSponsor(more, 0)).setup().get();
		idle();
		assertEquals("漫展主办方", ((TextView) page.findViewById(R.id.sponsorName)).getText().toString());
		assertEquals("上海市人民广场", ((TextView) page.findViewById(R.id.msText_adress)).getText().toString());
		// "2" is the size of the sponsor's images list. The single store and the two events of
		// this sponsor give the grid and pager counts; the third event belongs to the other
		// sponsor and is left out.
		assertEquals("2", ((TextView) page.findViewById(R.id.imageCount)).getText().toString());
		assertEquals(1, ((GridView) page.findViewById(R.id.gv_brands)).getAdapter().getCount());
		assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter().getCount());

		page.findViewById(R.id.imageThumd).performClick();
		PhotoWallActivity wall = Robolectric.buildActivity(PhotoWallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		idle();
		ListView photos = (ListView) wall.findViewById(com.valderio.consult.R.id.photoWall);
		assertEquals(2, photos.getAdapter().getCount());
		View second = photos.getAdapter().getView(1, null, photos);
		// Numbers on the wall are one-based: the entry at position 1 shows NO.2.
		assertEquals("NO.2", ((TextView) second.findViewById(com.valderio.consult.R.id.showNum)).getText().toString());

		ListView comments = (ListView) page.findViewById(R.id.commentList);
		// The comment row's circle image is found by type because it has no id used here. Clicking
		// it opens an album whose page count equals the comment's one image.
		find(comments.getAdapter().getView(0, null, comments), ImageViewWithCircle.class).performClick();
		Intent album = shadowOf(page).getNextStartedActivity();
		assertEquals(AlbumPagerActivity.class.getName(), album.getComponent().getClassName());
		AlbumPagerActivity pager = Robolectric.buildActivity(AlbumPagerActivity.class, album).setup().get();
		assertEquals(1, ((ViewPager) pager.findViewById(com.valderio.consult.R.id.viewpage)).getAdapter().getCount());

		((ViewPager) page.findViewById(R.id.viewPager)).getChildAt(0).performClick();
		// The first pager page opens the first saved event of this sponsor.
		ShowActivity show = showsEvent(shadowOf(page).getNextStartedActivity(), "春季漫展");
		// On the event screen the same imageThumd id opens a photo wall listing the event's three
		// images.
		wall = (PhotoWallActivity) Route.open(show, R.id.imageThumd);
		assertEquals(3, ((ListView) wall.findViewById(com.valderio.consult.R.id.photoWall)).getAdapter().getCount());
	}

	@Test
	public void collectAndPaging() throws Exception {
		// No user is logged in in this case, so collect starts the login screen.
		SponsorActivity page = Robolectric.buildActivity(SponsorActivity.class, new Intent().putExtra("sid", sponsor.getObjectId())).setup().get();
		idle();
		page.findViewById(R.id.ll_collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		ViewPager events = (ViewPager) page.findViewById(R.id.viewPager);
		// The arrows clamp to the pager range: left at item 0 stays 0, and two rights over two
		// pages stop at 1.
		page.findViewById(R.id.showLeft).performClick();
		assertEquals(0, events.getCurrentItem());
		page.findViewById(R.id.showRight).performClick();
		page.findViewById(R.id.showRight).performClick();
		assertEquals(1, events.getCurrentItem());

		user("粉丝");
		// A new page is built after user(...) so the collect click runs with that user.
		page = Robolectric.buildActivity(SponsorActivity.class, new Intent().putExtra("sid", sponsor.getObjectId())).setup().get();
		idle();
		page.findViewById(R.id.ll_collect).performClick();
		idle();
		// Collecting a sponsor writes an ECCollectInfo row pointing at it. A second click deletes
		// the row entirely, unlike the ECCollectInfo_2 toggle on the event screen, which keeps it.
		assertEquals(1, AVQuery.getQuery("ECCollectInfo").whereEqualTo("sponsor", sponsor).count());
		page.findViewById(R.id.ll_collect).performClick();
		idle();
		assertEquals(0, AVQuery.getQuery("ECCollectInfo").count());
	}
}
