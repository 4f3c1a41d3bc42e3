package com.belroria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belroria.ui.network_map.DrawDevice;
import com.belroria.ui.network_map.NetworkMapScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import belroria.mywifi.R;

/**
 * The network map on each family: the stand-in's DHCP clients whose lease runs, their details and
 * the router's, and the real-time view that hides the client that does not answer the ping. The
 * map draws on a SurfaceView from its own threads; SurfaceShadow gives it the surface a phone's
 * window would, on a phone-sized screen (the clients are placed at random, 150 px apart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = SurfaceShadow.class)
public class NetworkMapTest {

	private final AppDriver mDriver = new AppDriver();

	@After
	public void closeMap() {
		if (mDriver.current() != null) {
			mDriver.current().finish();
			mDriver.runFor(200);
		}
	}

	/** The devices on the map: the clients, then the router. */
	private static List<DrawDevice> devices(NetworkMapScreen screen) {
		return new ArrayList<>(ReflectionHelpers.<List<DrawDevice>>callInstanceMethod(screen, "getDeviceList"));
	}

	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	private static String text(NetworkMapScreen screen, int id) {
		TextView view = screen.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	private void map(String model) throws Exception {
		try (RouterStandIn router = new RouterStandIn(model).start()) {
			NetworkMapScreen screen = Tiles.afterLogin(mDriver, Tiles.NETWORK_MAP, NetworkMapScreen.class);
			assertTrue(mDriver.runUntil(() -> devices(screen).size() == 3, 20000));
			List<DrawDevice> devices = devices(screen);
			DrawDevice phone = devices.get(0), laptop = devices.get(1), routerDevice = devices.get(2);
			assertEquals("android-phone", phone.getHostname());
			assertEquals("laptop-kitchen", laptop.getHostname());
			assertTrue(routerDevice.isRouter());
			assertEquals("ONE DAY", text(screen, R.id.tab_lease_time));

			// Taps are taken once the radar's loading sweep has placed the devices.
			View panel = screen.findViewById(R.id.net_map_panel);
			assertTrue(mDriver.runUntil(() -> {
				tap(panel, laptop.getX(), laptop.getY());
				return "laptop-kitchen".equals(text(screen, R.id.hostname));
			}, 15000));
			assertEquals("127.0.0.9", text(screen, R.id.ip));
			assertEquals("02:00:00:00:00:09", text(screen, R.id.mac));

			tap(panel, routerDevice.getX(), routerDevice.getY());
			assertTrue(mDriver.runUntil(() -> text(screen, R.id.ip_address) != null, 2000));
			assertEquals("127.0.0.1", text(screen, R.id.ip_address));
			assertEquals("255.0.0.0", text(screen, R.id.subnet_mask));
			assertEquals("127.0.0.2", text(screen, R.id.start_ip));
			assertEquals("127.0.0.254", text(screen, R.id.end_ip));

			screen.findViewById(R.id.tab_real_time).performClick();
			assertTrue(mDriver.runUntil(() -> laptop.isHidden() && mDriver.dialog() == null, 15000));
			assertFalse(phone.isHidden());
			assertFalse(routerDevice.isHidden());
			screen.findViewById(R.id.tab_lease_time).performClick();
			assertFalse(laptop.isHidden());
		}
	}

	@Test
	public void webprocMap() throws Exception {
		map(LoginTest.WEBPROC);
	}

	@Test
	public void wlr3100Map() throws Exception {
		map("WLR-3100v2002");
	}

	@Test
	public void m7600Map() throws Exception {
		map(LoginTest.M7600);
	}

	@Test
	public void apiMap() throws Exception {
		map(LoginTest.API);
	}

	/** On a small screen the clients cannot all lie 150 px apart; they are placed all the same. */
	@Test
	@Config(qualifiers = "w320dp-h480dp-mdpi")
	public void apiMapOnASmallScreen() throws Exception {
		map(LoginTest.API);
	}
}
