package com.fenrolia.me;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the replacement server, then the app in Robolectric, the phone here.
 * Starts SplashActivity, follows the activities it opens, prints the screen reached (its visible
 * texts) and saves it as target/screen.png. -Dfenrolia.user=dana starts signed in as Dana Miller.
 * Surefire's normal run skips this class (its name doesn't end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Replacement server on " + server.url());
		if ("dana".equals(System.getProperty("fenrolia.user"))) {
			logInAsDana();
		}
		Activity activity = launch();
		settle();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName() + "\n" + visibleTexts(screen));
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/screen.png");
	}
}
