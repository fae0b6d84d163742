package com.lanvidor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.MainFrame;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.cms.CmsServer;

/**
 * Starts the app the way its host does, under Robolectric (run: mvn -q test -Dtest=LaunchApp): the
 * stand-in server, then com.lanvidor.MainActivity in com.lanvidor.App on a 960x540 landscape
 * screen. The host's part is to run the main looper and its clock, and to create the surfaces the
 * window asks for (the player's). Once the first screen settles it prints the data status and
 * writes the screen to target/screen.png. Not a test: its name is outside surefire's patterns.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LaunchApp {
	public static final String Screenshot = "target/screen.png";

	@Test
	public void launch() throws Exception {
		ActivityController<MainActivity> controller = start(new Intent());
		int[] last = {-1};
		long[] since = {System.currentTimeMillis()};
		await(60000, () -> {
			int status = SherbetData.getInstance().getStatus();
			if (status != last[0]) {
				last[0] = status;
				since[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - since[0] > 3000;
		});
		String shown = "the player";
		for (int i = 0; i < MainFrame.getInstance().getChildCount(); i++) {
			String name = MainFrame.getInstance().getChildAt(i).getClass().getName();
			if (name.contains(".ui.startup.") || name.contains(".ui.yosemite."))
				shown = name.substring(name.lastIndexOf('.') + 1);
		}
		System.out.println("data status: " + SherbetData.getInstance().getStatus() + ", on screen: " + shown);

		View root = controller.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(Screenshot)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + Screenshot);
		controller.pause().stop().destroy();
	}

	/**
	 * The stand-in server, then the activity up to resumed, with its surfaces created.
	 */
	public static ActivityController<MainActivity> start(Intent intent) throws Exception {
		CmsServer.start();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		createSurfaces(controller.get().getWindow().getDecorView());
		return controller;
	}

	/**
	 * What the system does for each SurfaceView once its window shows: create the surface.
	 */
	public static void createSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView)view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
				callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				createSurfaces(((ViewGroup)view).getChildAt(i));
		}
	}

	/**
	 * Runs the main looper and moves its clock on 50 ms (animations, delayed posts).
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Idles until done, letting background requests and timers run in real time; fails after
	 * timeoutMs.
	 */
	public static void await(long timeoutMs, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(10);
		}
	}
}
