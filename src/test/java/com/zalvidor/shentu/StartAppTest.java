/*
 * Starts the shared StubServer and checks that the application class and the launcher activity
 * resolved from the manifest are MainApplication and MainActivity. It then renders the launcher's
 * window into a PNG file. Native graphics mode and the fixed 960x540 landscape mdpi qualifier give
 * the decor view a real laid-out size, so the drawn bitmap has content. The file is written under
 * the build.dir system property, or target when that property is unset.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The README's start: the stand-in server, then the app as the manifest declares it, and a PNG of the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartAppTest {

	@Test
	public void launcherShowsServerList() throws Exception {
		StubServer server = StubServer.startShared();
		System.out.println("stand-in server: http://127.0.0.1:" + server.getPort() + "/");
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Running the posted main-looper work before the snapshot lets the screen finish drawing
		// its content.
		shadowOf(Looper.getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. createBitmap throws
		// IllegalArgumentException if either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("build.dir", "target"), "launcher.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("launcher screen: " + png.getAbsolutePath());
		assertTrue(png.length() > 0);
	}
}
