package verdant.blueechidna.prototype;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Tests that go from screen to screen as Android would: each started screen opens above the last, and back hands results down. */
public abstract class ScreensTestBase extends StandInTestBase {

	/** The screens started so far, the one in front on top. */
	protected final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** For each screen above the first: whether the screen below started it for a result. */
	private final Deque<Boolean> forResult = new ArrayDeque<>();

	protected Activity front() {
		return screens.peek().get();
	}

	/** Opens the screen that the one in front started, as Android would: the old one pauses. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next() {
		idleUntil(() -> shadowOf(front()).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(front()).getNextStartedActivityForResult();
		Intent intent = started.intent;
		forResult.push(started.requestCode >= 0);
		screens.peek().pause().stop();
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return (T) front();
	}

	/** Closes the finished screens in front, handing each one's result back, and brings the one below to the front again. */
	protected Activity back() {
		assertTrue("the screen is still open", front().isFinishing());
		while (front().isFinishing()) {
			Activity closed = screens.pop().get();
			if (forResult.pop()) {
				shadowOf(front()).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
			}
		}
		screens.peek().restart().start().resume();
		return front();
	}

	/** Waits until the "Please wait..." of the request in flight is gone. */
	protected static void loaded() {
		idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
	}
}
