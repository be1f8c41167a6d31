/*
 * Checks the overlay views that the game opens through MQHelper. These are the notice WebView,
 * placed by margins and size; full-screen video in mVideoView; and JniScaling, which rewrites an
 * image file as a smaller JPEG and reports each result to the native game. Views are found by
 * walking the content view tree. Playback starts only after the test fires the created callbacks
 * of the video view's surface holder.
 */
package com.garririx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public class ViewsTest extends AppTest {
	/**
	 * Searches depth-first and returns the first WebView, or null when the tree has none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void noticeShowsWebViewKeepsLinksAndCloses() {
		launch();
		View content = activity.findViewById(android.R.id.content);
		MQHelper.JniOpenNotice(10, 20, 300, 200, "game.example/notice");
		MQHelper.JniOpenNotice(0, 0, 100, 100, "http://game.example/other");
		idle();
		WebView web = findWebView(content);
		assertEquals("http://game.example/notice", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) web.getParent()).getLayoutParams();
		// The WebView's parent is placed with the given left and top margins, and the given width
		// and height.
		assertEquals("10 20 300 200", lp.leftMargin + " " + lp.topMargin + " " + lp.width + " " + lp.height);
		// Links stay in the notice: the client claims them and loads them in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/link"));
		assertEquals("http://game.example/link", shadowOf(web).getLastLoadedUrl());
		// An empty URL removes the notice and gives focus back to the GL view.
		MQHelper.JniOpenNotice(0, 0, 0, 0, "");
		idle();
		assertNull(findWebView(content));
		assertTrue(activity.mGLSurfaceView.isFocused());
		// An https URL is loaded exactly as given.
		MQHelper.JniOpenNotice(0, 0, 100, 100, "https://game.example/secure");
		idle();
		assertEquals("https://game.example/secure", shadowOf(findWebView(content)).getLastLoadedUrl());
	}

	private void playVideo(String path) {
		MQHelper.JniPlayVideo(path, true);
		idle();
		// The video view is sized to fill its parent.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.mVideoView.getLayoutParams().width);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.mVideoView))
				.getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	@Test
	public void videoPlaysFullScreenAndHidesAtEnd() {
		launch();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/intro.mp4"),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		playVideo("/sdcard/intro.mp4");
		assertEquals(View.VISIBLE, activity.mVideoView.getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, activity.mVideoView.getVisibility());
		// A file that the player can't open hides the view at once.
		playVideo("/sdcard/missing.mp4");
		assertEquals(View.GONE, activity.mVideoView.getVisibility());
		// A video in the game's assets plays by its name.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		playVideo("clip.mp4");
		assertEquals(View.VISIBLE, activity.mVideoView.getVisibility());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(View.GONE, activity.mVideoView.getVisibility());
	}

	@Test
	public void scalingRewritesImageAsJpeg() throws Exception {
		launch();
		File shot = new File(activity.getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// A PNG 1536 pixels wide. After scaling, its width must be 512, a third of that.
			Bitmap.createBitmap(1536, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MQHelper.JniScaling(shot.getPath());
		// A path inside an absent folder and, below, a file that is not an image must both report
		// failure.
		MQHelper.JniScaling(new File(activity.getCacheDir(), "none/shot.png").getPath());
		// As on a device, a file that is no image decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(activity.getCacheDir(), "note.png");
		Files.write(text.toPath(), "no image".getBytes());
		MQHelper.JniScaling(text.getPath());
		idle();
		byte[] data = Files.readAllBytes(shot.toPath());
		// 0xFF 0xD8 are the JPEG start-of-image marker, so the PNG was overwritten in place with
		// JPEG data.
		assertEquals((byte) 0xFF, data[0]);
		assertEquals((byte) 0xD8, data[1]);
		assertEquals(512, BitmapFactory.decodeFile(shot.getPath()).getWidth());
		// Only the last three entries are checked, in call order: the real image, the absent path,
		// then the text file.
		int calls = ShadowMQHelper.calls.size();
		assertEquals("[capture true, capture false, capture false]",
				ShadowMQHelper.calls.subList(calls - 3, calls).toString());
	}
}
