package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.welderia.milatia.R;

import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes, shared by the start and the tests. */
public class StartSteps {

	/** Picks the first TV of SearchActivity's list and answers yes to remembering it. */
	public static void pickFirstTV(Activity search) throws InterruptedException {
		ListView list = (ListView) search.findViewById(R.id.tvSearchList);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AppStart.settle(200);
		// The dialog fetched must be the one the item click opened, so the settle above gives it
		// time to show.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle(200);
	}
}
