/*
 * Walks the launcher flow, where each Host.follow waits for the intent that the previous screen
 * fired, so the calls must stay in screen order. show idles the main looper, prints the visible
 * text tree, draws the decor view into a bitmap and writes it as a PNG, then returns the activity
 * for further use.
 */
package talrevo.oilandgas;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

/**
 * The start command (mvn -q test -Dtest=StartApp): Robolectric as the host launches the app's
 * launcher activity against the stand-in services, follows it to the screens it hands over to,
 * types a search and prints what each screen shows, saving screenshots in target/screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		show("start", Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN)));
		show("saved_searches", Host.follow(SavedSearches.class));
		Activity search = show("search", Host.follow(JobSearch.class));
		((EditText) search.findViewById(R.id.txtKeywords)).setText("engineer");
		Host.click(search, R.id.btnSearch);
		Activity results = Host.follow(Results.class);
		ListView list = results.findViewById(android.R.id.list);
		// Results either fills its list or shows txtNoResults, and waiting for either keeps an
		// empty search from timing out.
		Host.waitFor(() -> list.getAdapter() != null || results.findViewById(R.id.txtNoResults).isShown());
		show("results", results);
	}

	private static Activity show(String name, Activity activity) throws Exception {
		// An always-true condition makes waitFor idle the main looper once, so work still posted
		// runs before drawing.
		Host.waitFor(() -> true);
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " (target/screenshots/" + name + ".png)");
		print(decor);
		File dir = new File("target/screenshots");
		dir.mkdirs();
		// Bitmap.createBitmap rejects a zero size, which a decor view not yet laid out can have,
		// so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return activity;
	}

	private static void print(View view) {
		// isShown is false for a view inside a hidden parent, so a hidden subtree is skipped as a
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// String.valueOf of a missing hint gives "null", which the next line filters out, so
			// views with neither text nor hint print nothing.
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			if (!shown.equals("null")) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
