/*
 * Checks that each list adapter binds its titles into rows and gives the selected row one
 * background, text colour or image and the other rows another. Each test fills an adapter, sets a
 * selection where needed, inflates rows through getView with no recycled view, and reads the bound
 * views back. Backgrounds loaded from resources are compared by the resource id Robolectric
 * recorded for them. Backgrounds set from bitmaps carry no such id, so they are compared by their
 * top-left pixel, which needs the native graphics mode set on the class. The style4 adapters have
 * their drawables and view ids looked up by name.
 */
package com.zalvidor.shentu.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvidor.shentu.ui.adapter.style4.LoginListAdapter;
import com.zalvidor.shentu.yqwb.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Each adapter binds its rows with the selected and the unselected look. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdaptersTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Rows are inflated against this parent so their layout params resolve; it is never attached
	 * to a window.
	 */
	private final FrameLayout parent = new FrameLayout(ctx);

	/**
	 * Reads the resource id Robolectric records when a drawable is loaded from a resource, so the
	 * view must exist in the row and carry a background.
	 */
	private static int bg(View row, int id) {
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int textColor(View row, int id) {
		return ((TextView) row.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Resolves the colour resource to an ARGB int so it can be compared with the TextView's
	 * current colour.
	 */
	private int color(int id) {
		return ctx.getResources().getColor(id);
	}

	/**
	 * Works only for BitmapDrawable backgrounds, and any other drawable throws ClassCastException.
	 * One pixel tells two images apart only when they differ at (0, 0), which the tests confirm
	 * with assertNotEquals.
	 */
	private static int pixel(Drawable d) {
		return ((BitmapDrawable) d).getBitmap().getPixel(0, 0);
	}

	private static int pixel(View row, int id) {
		return pixel(row.findViewById(id).getBackground());
	}

	/**
	 * Selecting row 1 gives it launcher_1851400109 while row 0 keeps launcher_1851400108.
	 */
	@Test
	public void serverGroupListAdapter() {
		ServerGroupListAdapter a = new ServerGroupListAdapter(ctx);
		a.addTitle("神途一区");
		a.addTitle("神途二区");
		a.setSelectItem(1);
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("神途一区", text(r0, R.id.TextTitle));
		assertEquals(R.drawable.launcher_1851400108, bg(r0, R.id.ImageBg));
		assertEquals(R.drawable.launcher_1851400109, bg(r1, R.id.ImageBg));
	}

	/**
	 * No setSelectItem call is made, yet row 0 gets colorFont2 and launcher_1851400107 while row 1
	 * gets colorFont6 and launcher_1851400106.
	 */
	@Test
	public void serverListAdapter() {
		ServerListAdapter a = new ServerListAdapter(ctx);
		a.addTitle("一区1服");
		a.addTitle("一区2服");
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("一区2服", text(r1, R.id.TextTitle));
		assertEquals(color(R.color.colorFont2), textColor(r0, R.id.TextTitle));
		assertEquals(R.drawable.launcher_1851400107, bg(r0, R.id.ImageBg));
		assertEquals(color(R.color.colorFont6), textColor(r1, R.id.TextTitle));
		assertEquals(R.drawable.launcher_1851400106, bg(r1, R.id.ImageBg));
	}

	@Test
	public void agentGroupListAdapter() {
		AgentGroupListAdapter a = new AgentGroupListAdapter(ctx);
		a.addTitle("官方");
		// After a single addTitle, position 0 is the fixed "最近登录" row and position 2 shows the
		// added title with "(开区)" appended; position 1 is not checked.
		View r0 = a.getView(0, null, parent), r2 = a.getView(2, null, parent);
		assertEquals("最近登录", text(r0, R.id.TextTitle));
		assertEquals(color(R.color.colorFont6), textColor(r0, R.id.TextTitle));
		assertEquals(R.drawable.launcher_1851400101, bg(r0, R.id.ImageBg));
		assertEquals("官方(开区)", text(r2, R.id.TextTitle));
		assertEquals(color(R.color.colorFont2), textColor(r2, R.id.TextTitle));
		assertEquals(R.drawable.launcher_1851400102, bg(r2, R.id.ImageBg));
	}

	@Test
	public void agentListAdapter() {
		AgentListAdapter a = new AgentListAdapter(ctx);
		// A one-element array lets the anonymous listener write the position back, and -1 shows
		// that no click arrived.
		final int[] clicked = {-1};
		a.setOnItemBtnClickListener(new AgentListAdapter.onItemBtnListener() {
			public void onBtnClick(int position) {
				clicked[0] = position;
			}
		});
		a.addItem("官方", "昨天", "热门渠道", true, false, true);
		a.addItem("渠道二", "今天", "新渠道", false, true, false);
		a.setSelectItem(0);
		// Row 0 is selected. Its ImageHot background is an AnimationDrawable while row 1's is
		// loaded from st_animation_new, and the two rows get different star images.
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("热门渠道", text(r0, R.id.TextDesc));
		assertEquals(R.drawable.launcher_1851400109, bg(r0, R.id.RelativeParent));
		assertEquals(R.drawable.launcher_1850700001, bg(r0, R.id.ImageStar));
		assertTrue(r0.findViewById(R.id.ImageHot).getBackground() instanceof AnimationDrawable);
		assertEquals(R.drawable.launcher_1851400108, bg(r1, R.id.RelativeParent));
		assertEquals(R.drawable.launcher_1850700000, bg(r1, R.id.ImageStar));
		assertEquals(R.drawable.st_animation_new, bg(r1, R.id.ImageHot));
		// Clicking row 1's star must report position 1, not the selected position 0.
		r1.findViewById(R.id.ImageStar).performClick();
		assertEquals(1, clicked[0]);
	}

	@Test
	public void recentLoginListAdapter() {
		RecentLoginListAdapter a = new RecentLoginListAdapter(ctx);
		a.addGroupItem("神途一区");
		a.addGroupItem("神途二区");
		// Children are added to group 1 before group 0, so the check below shows they are stored
		// by group index rather than by order of addition.
		a.addChildItem(1, Arrays.asList("二区1服"));
		a.addChildItem(0, Arrays.asList("一区1服", "一区2服"));
		assertEquals("二区1服", a.getChild(1, 0));
		// Selects child 1 of group 0; the group view is then built expanded and must show
		// launcher_1851400099 as its indicator.
		a.setSelectItem(0, 1);
		View g = a.getGroupView(0, true, null, parent);
		assertEquals("神途一区", text(g, R.id.TextParent));
		assertEquals(R.drawable.launcher_1851400099, bg(g, R.id.ImageIndicator));
		// c1 is the selected child and gets launcher_1851400092, while c0 gets
		// launcher_1851400093.
		View c0 = a.getChildView(0, 0, false, null, parent), c1 = a.getChildView(0, 1, true, null, parent);
		assertEquals("一区2服", text(c1, R.id.TextChild));
		assertEquals(R.drawable.launcher_1851400093, bg(c0, R.id.ImageBgChild));
		assertEquals(R.drawable.launcher_1851400092, bg(c1, R.id.ImageBgChild));
	}

	@Test
	public void serverGroupList2Adapter() {
		ServerGroupList2Adapter a = new ServerGroupList2Adapter(ctx);
		// The line break in this title is expected to be removed when bound, giving "神途一区".
		a.addTitle("神途\n一区");
		a.addTitle("神途二区");
		a.setSelectItem(0);
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("神途一区", text(r0, R.id.TextTitle));
		assertEquals(color(R.color.colorFont2), textColor(r0, R.id.TextTitle));
		assertEquals(color(R.color.colorFont7), textColor(r1, R.id.TextTitle));
		// These backgrounds come from getBitMap bitmaps, so pixels are compared: the selected row
		// 0 must match image44 and row 1 must match image42.
		assertEquals(pixel(a.getBitMap(R.drawable.image44)), pixel(r0, R.id.ImageBg));
		assertEquals(pixel(a.getBitMap(R.drawable.image42)), pixel(r1, R.id.ImageBg));
		// Without this check, the two checks above would still pass if image44 and image42 shared
		// their top-left pixel and the adapter swapped them.
		assertNotEquals(pixel(r0, R.id.ImageBg), pixel(r1, R.id.ImageBg));
	}

	@Test
	public void serverList2Adapter() {
		ServerList2Adapter a = new ServerList2Adapter(ctx);
		// Row 0 has both flags true and status 1 and is the selected row; row 1 has both flags
		// false and status 2.
		a.addTitle("一区1服", true, 1, true);
		a.addTitle("一区2服", false, 2, false);
		a.setSelectItem(0);
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals(View.VISIBLE, r0.findViewById(R.id.ImageIsNew).getVisibility());
		assertEquals(View.VISIBLE, r0.findViewById(R.id.ImageIsRecommand).getVisibility());
		assertEquals(pixel(a.getBitMap(R.drawable.image05)), pixel(r0, R.id.ImageStatus));
		assertEquals(pixel(a.getBitMap(R.drawable.image32)), pixel(r0, R.id.ImageBg));
		// Cleared flags hide the markers with INVISIBLE rather than GONE, so the row keeps its
		// layout.
		assertEquals(View.INVISIBLE, r1.findViewById(R.id.ImageIsNew).getVisibility());
		assertEquals(View.INVISIBLE, r1.findViewById(R.id.ImageIsRecommand).getVisibility());
		assertEquals(pixel(a.getBitMap(R.drawable.image04)), pixel(r1, R.id.ImageStatus));
		assertEquals(pixel(a.getBitMap(R.drawable.image31)), pixel(r1, R.id.ImageBg));
		assertNotEquals(pixel(r0, R.id.ImageBg), pixel(r1, R.id.ImageBg));
	}

	/**
	 * Drawable ids are resolved by name at run time; getIdentifier returns 0 for a name it cannot
	 * find.
	 */
	private int style4(String name) {
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	private int id(String name) {
		return ctx.getResources().getIdentifier(name, "id", ctx.getPackageName());
	}

	@Test
	public void style4LoginListAdapter() {
		LoginListAdapter a = new LoginListAdapter(ctx);
		a.addTitle("神途一区", "一区1服");
		a.addTitle("神途二区", "二区1服");
		a.setSelectItem(1);
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("二区1服", text(r1, id("TextServerName")));
		// Selecting row 1 gives it st_style4_02 and leaves row 0 on st_style4_01.
		assertEquals(style4("st_style4_01"), bg(r0, id("ImageBg")));
		assertEquals(style4("st_style4_02"), bg(r1, id("ImageBg")));
	}

	@Test
	public void style4ServerGroupListAdapter() {
		// The full name is needed because a class with the same simple name sits in this test's
		// own package.
		com.zalvidor.shentu.ui.adapter.style4.ServerGroupListAdapter a = new com.zalvidor.shentu.ui.adapter.style4.ServerGroupListAdapter(ctx);
		a.addTitle("神途一区");
		a.addTitle("神途二区");
		View r0 = a.getView(0, null, parent), r1 = a.getView(1, null, parent);
		assertEquals("神途二区", text(r1, id("TextTitle")));
		// With no setSelectItem call, row 0 shows st_style4_02 and row 1 shows st_style4_01.
		assertEquals(style4("st_style4_02"), bg(r0, id("ImageBg")));
		assertEquals(style4("st_style4_01"), bg(r1, id("ImageBg")));
	}

	@Test
	public void style4ServerListAdapter() {
		com.zalvidor.shentu.ui.adapter.style4.ServerListAdapter a = new com.zalvidor.shentu.ui.adapter.style4.ServerListAdapter(ctx);
		a.addTitle("一区1服");
		a.addTitle("一区2服");
		// clear drops both earlier titles, so position 0 must bind the title added after it.
		a.clear();
		a.addTitle("一区3服");
		View r0 = a.getView(0, null, parent);
		assertEquals("一区3服", text(r0, id("TextTitle")));
		assertEquals(style4("st_style4_01"), bg(r0, id("ImageBg")));
		a.setSelectItem(0);
		// Passing r0 back as the recycled view checks that a reused row is rebound to the new
		// selection instead of keeping its old background.
		assertEquals(style4("st_style4_02"), bg(a.getView(0, r0, parent), id("ImageBg")));
	}
}
