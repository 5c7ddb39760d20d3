/*
 * A stand-in for the Android device: starts the app the way the launcher does, under Robolectric,
 * and prints the screen that it reaches. Run with: mvn -q test -Dtest=AppHost
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Activity screen = launch();
		System.out.println("== " + screen.getClass().getName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	/** Launches the app's launcher activity, then each activity that it starts, and returns the last one. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			// splash screens move on after a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Only activities started within 3 simulated seconds of the previous launch are
			// followed; a real device would still start one that comes later.
			intent = shadowOf(app).getNextStartedActivity();
		}
		return activity;
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[" + name(view) + ": " + edit.getText() + (edit.getHint() == null ? "" : " | " + edit.getHint()) + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + (view.isClickable() ? "(" + ((TextView) view).getText() + ")" : ((TextView) view).getText()));
		} else if (view.isClickable() && view.getId() != View.NO_ID) {
			System.out.println(indent + "(" + name(view) + ")");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view) {
		return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
	}
}
