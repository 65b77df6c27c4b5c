package fr.ixsator.android_v2.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.log.Logger;

import java.util.List;

/**
 * Base screen: registers itself with the application, inflates its menu and closes the app on
 * request.
 */
public abstract class AppActivity extends Activity {

	protected boolean bActivityCreated = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that AppMain.clearAllActivities() can finish every open screen. onDestroy
		// unregisters it.
		G.app.addActivity(this);
		bActivityCreated = true;
	}

	@Override
	protected void onDestroy() {
		// Removed before the platform teardown so that the list holds no destroyed screen.
		G.app.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set on every start and never cleared on stop, so it names the last screen started.
		G.app.currentActivity = this;
	}

	@Override
	public void onResume() {
		// Forwards with true. Subclasses that override the one-argument form must still reach
		// super.onResume(), or the platform throws.
		onResume(true);
	}

	/**
	 * bNormal is false when the screen comes back from a rotation rather than from the user.
	 */
	public void onResume(boolean bNormal) {
		super.onResume();
	}

	@Override
	public void onPause() {
		onPause(true);
	}

	public void onPause(boolean bNormal) {
		super.onPause();
	}

	protected int getMenuLayoutResId() {
		return 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 0 means no menu. Returning true still lets the empty menu show.
		if (getMenuLayoutResId() != 0) {
			getMenuInflater().inflate(getMenuLayoutResId(), menu);
		}
		return true;
	}

	public void finishApp() {
		finishApp(true);
	}

	/**
	 * Closes this screen with RESULT_OK, which each parent passes on down to the home screen;
	 * with bAsk the user confirms first.
	 */
	public void finishApp(boolean bAsk) {
		if (!bAsk) {
			// RESULT_OK is the quit signal that parent screens answer by finishing too.
			setResult(RESULT_OK);
			finish();
			return;
		}
		new AlertDialog.Builder(this)
		.setTitle(R.string.quit)
		.setMessage(R.string.really_quit)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Re-entered with false so that the question is asked only once.
				finishApp(false);
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}

	/**
	 * Makes the screen a plain list of the items; the listener, when given, answers a tap.
	 */
	protected <T> void setContentList(List<T> items, AdapterView.OnItemClickListener listener) {
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<T>(this, android.R.layout.simple_list_item_1, items));
		// A null listener leaves the rows without tap handling.
		list.setOnItemClickListener(listener);
		setContentView(list);
	}

	public void log(String message) {
		Logger.getLogger().d(getClass().getSimpleName(), message);
	}
}
