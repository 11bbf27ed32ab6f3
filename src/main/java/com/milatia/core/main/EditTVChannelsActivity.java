/*
 * Lets the user reorder a copy of the global channel list, either by dragging rows or by typing a
 * target channel number into a popup. Each move does three things: it queues a
 * ChangeChannelInfoRunnable in commandsQueue, moves the row in the adapter, and renumbers the rows
 * between the old and new positions. Leaving with queued moves asks whether to save. Saving runs
 * the queued commands in order on a single-thread executor and updates a progress bar after each
 * success. The last success restarts CoreMainActivity; any failure stops the executor, clears the
 * queue and shows an error dialog whose button also restarts.
 */
package com.milatia.core.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milatia.core.controller.ChannelSourceHandler;
import com.milatia.core.dslv.DragSortController;
import com.milatia.core.dslv.DragSortListView;
import com.milatia.core.ui.EditTVChannelsAdapter;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.BaseCommand;
import com.welderia.supertvcommunicator.ChangeChannelInfoCommand;
import com.welderia.vsgracenoteparser.VSChannel;
import com.welderia.vsgracenoteparser.VSChannelArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditTVChannelsActivity extends Activity {

	//Drag-sort settings used when building the controller
	public int dragStartMode = 0;
	public int removeMode = 1;
	public boolean sortEnabled = true;
	public boolean dragEnabled = true;
	public boolean removeEnabled = false;

	private DragSortListView dslv;
	private DragSortController dslvController;
	private EditTVChannelsAdapter editTVChannelsAdapter;
	/**
	 * Passed to the adapter; moveChannelToIndex reads it by position, and getItemPositionByRsn and
	 * isValidChannelNo search it by channel number.
	 */
	private List<VSChannel> copyList;
	private ProgressBar changeTVChannelsProgressBar;
	private View changeTVChannelsProgressBarContainer;
	private Handler handler = new Handler();
	private MenuItem moveToIndexMenuItem;

	//Stores all ChangeChannelInfoRunnable instances until
	//saving is performed
	private List<ChangeChannelInfoRunnable> commandsQueue = new ArrayList<ChangeChannelInfoRunnable>();
	/**
	 * checkedItemPos is -1 when nothing is selected; checkedItemCount is only ever 0 or 1, so at
	 * most one row is selected.
	 */
	private int checkedItemPos = -1;
	private int checkedItemCount = 0;
	private int actionBarHeight;
	/**
	 * Single-threaded, so queued commands reach the TV one at a time in queue order.
	 */
	private ExecutorService executorService;
	//Blocks leaving the screen while commands are being sent
	private boolean loadFinished = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tv_channels);
		getActionBar().setTitle(R.string.channel_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		dslv = (DragSortListView)findViewById(R.id.edit_tv_channels_dslv);
		dslvController = buildController(dslv);
		dslv.setFloatViewManager(dslvController);
		dslv.setOnTouchListener(dslvController);
		dslv.setDragEnabled(dragEnabled);
		dslv.setDropListener(onDrop);
		dslv.setRemoveListener(onRemove);

		changeTVChannelsProgressBar = (ProgressBar)findViewById(R.id.change_tv_channels_progress_bar);
		changeTVChannelsProgressBarContainer = findViewById(R.id.change_tv_channels_progress_bar_container);

		//Making a copy of the global ChannelArray
		//This list is to be used in the adapter
		copyList = new CopyOnWriteArrayList<VSChannel>(new VSChannelArray(ChannelSourceHandler
				.channelArray).getChannelList());

		editTVChannelsAdapter = new EditTVChannelsAdapter(this,
				R.layout.activity_edit_tv_channels_list_item, copyList);
		dslv.setAdapter(editTVChannelsAdapter);

		// Clicking the selected row clears the selection; clicking another row moves it. Example:
		// with row 3 selected, clicking row 5 unchecks row 3 and sets checkedItemPos to 5, and
		// clicking row 5 again sets it back to -1.
		dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//Make sure we correctly handle click actions to select items
				if (checkedItemPos == i) {
					checkedItemCount = 0;
					checkedItemPos = -1;
				} else {
					if (checkedItemCount == 1) {
						dslv.setItemChecked(checkedItemPos, false);
						checkedItemPos = i;
					} else {
						checkedItemCount = 1;
						checkedItemPos = i;
					}
				}
				setMenuItemState();

			}
		});

		//Obtaining the Action Bar size to position the
		//Move To Index Menu Item pop up below it
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
		// Converts the theme's action bar height to pixels; this becomes the popup's vertical
		// offset.
		actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,getResources().getDisplayMetrics());

		executorService = Executors.newSingleThreadExecutor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_edit_tv_channels, menu);
		moveToIndexMenuItem = menu.findItem(R.id.move_tv_channel);
		// moveToIndexMenuItem must be set before setMenuItemState runs; it stays hidden until a
		// row is selected.
		setMenuItemState();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Sends the Up button through onBackPressed so it gets the same save prompt.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while commands are being sent.
		if (!loadFinished) {
			return;
		}
		if (commandsQueue.size() != 0) {
			showSaveAlertBeforeLeaving();
		} else {
			super.onBackPressed();
		}
	}

	//Ask user if he wants to save before leaving
	//if he doesn't want to save, commands will be
	//wiped out
	private void showSaveAlertBeforeLeaving() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.save_changes)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The screen stays open after Yes; it leaves only when the last command succeeds
				// or the error dialog restarts.
				sendUpdateCommandsInQueue();
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// No finishes without sending, and the queued moves are dropped with the activity.
				finish();
			}
		})
		.setCancelable(true)
		.show();
	}

	/**
	 * Submits every queued runnable in order. After stopSendingCommands has shut the executor
	 * down, submissions are only logged.
	 */
	protected void sendUpdateCommandsInQueue() {
		changeTVChannelsProgressBarContainer.setVisibility(View.VISIBLE);
		loadFinished = false;
		for (ChangeChannelInfoRunnable runnable : commandsQueue) {
			if (!executorService.isShutdown()) {
				executorService.execute(runnable);
			} else {
				Log.d("Error", "Not executing");
			}
		}
	}

	//Builds the controller that starts drags and removals
	//from the handles of the items
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.edit_tv_channels_drag_handle);
		controller.setClickRemoveId(R.id.edit_tv_channels_click_remove);
		controller.setRemoveEnabled(removeEnabled);
		controller.setSortEnabled(sortEnabled);
		controller.setDragInitMode(dragStartMode);
		controller.setRemoveMode(removeMode);
		return controller;
	}

	//Fired when an item is dropped to a new order
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row onto its own position records nothing.
			if (from != to) {
				VSChannel fromItem = editTVChannelsAdapter.getItem(from);
				VSChannel toItem = editTVChannelsAdapter.getItem(to);
				// The id is the queue size at the time of adding, so ids run 0, 1, 2... and the
				// command with id size-1 is treated as the last one.
				commandsQueue.add(new ChangeChannelInfoRunnable(commandsQueue.size(),
						fromItem.getChannelNo(), fromItem.getName(),
						toItem.getChannelNo(), fromItem.getName()));
				editTVChannelsAdapter.remove(fromItem);
				editTVChannelsAdapter.insert(fromItem, to);
				dslv.moveCheckState(from, to);
				// Keeps the selection on the same channel after the move. Example: from 2 to 5
				// with row 4 selected, rows 3 to 5 shift up, so the selection becomes 3; from 5 to
				// 2 with row 3 selected, it becomes 4.
				if (checkedItemPos == from) {
					checkedItemPos = to;
				} else if (from < checkedItemPos && checkedItemPos <= to) {
					checkedItemPos--;
				} else if (to <= checkedItemPos && checkedItemPos < from) {
					checkedItemPos++;
				}
				adjustRsnNumbers(fromItem, from, to);
			}
		}
	};

	//Fired when an item is removed
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {

		@Override
		public void remove(int which) {
			System.out.println("onRemove");
			editTVChannelsAdapter.remove(editTVChannelsAdapter.getItem(which));
		}
	};

	/**
	 * Returns the list index of the channel with this number, or -1 if no channel has it.
	 */
	private int getItemPositionByRsn(int inputIndex) {
		VSChannel item;
		for (int index = 0; index < copyList.size(); index++) {
			item = copyList.get(index);
			if (item.getChannelNo() == inputIndex) {
				return index;
			}
		}
		return -1;
	}

	private void setMenuItemState() {
		System.out.println("checkedItemCount = " + checkedItemCount);
		// Shows the move item only while a row is selected.
		moveToIndexMenuItem.setVisible(checkedItemCount != 0);
	}

	private void showNeutralAlert() {
		new AlertDialog.Builder(this)
		.setMessage(R.string.invalid_index)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setCancelable(false)
		.show();
	}

	public synchronized void hideKeyboard(View v) {
		InputMethodManager mgr =
				(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@SuppressWarnings("deprecation")
	public void moveChannelToIndex(MenuItem item) {
		LayoutInflater layoutInflater
		= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);  
		View popupView = layoutInflater.inflate(R.layout.activity_edit_move_item, null);  
		final EditText editText = (EditText)popupView.findViewById(R.id.edit_moveEditTextView);
		Button okButton = (Button)popupView.findViewById(R.id.edit_moveOkButton);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Pressing Done on the keyboard acts like tapping OK.
					okButton.performClick();
					return true;
				}
				return false;
			}
		});
		final PopupWindow popUpWindow = new PopupWindow(this);
		popUpWindow.setContentView(popupView);
		popUpWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popUpWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		// Anchors the popup at the top right, just below the action bar.
		popUpWindow.showAtLocation(dslv, Gravity.TOP | Gravity.RIGHT, 0, actionBarHeight);

		okButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				popUpWindow.dismiss();
				hideKeyboard(dslv);
				int newIndex;
				try {
					newIndex = Integer.parseInt(editText.getText().toString());
					// 0 is rejected the same way as non-numeric text.
					if (newIndex == 0) {
						throw new NumberFormatException();
					}
				} catch (NumberFormatException e) {
					showNeutralAlert();
					return;
				}

				//Not a valid index
				if (newIndex == editTVChannelsAdapter.getItem(checkedItemPos).getChannelNo()
						|| !isValidChannelNo(newIndex)) {
					showNeutralAlert();
				} else {
					VSChannel fromItem = copyList.get(checkedItemPos);
					commandsQueue.add(new ChangeChannelInfoRunnable(commandsQueue.size(),
							fromItem.getChannelNo(), fromItem.getName(),
							newIndex, fromItem.getName()));
					dslv.setItemChecked(checkedItemPos, false);
					// Finds the row that holds the target number before anything moves; the
					// selected row is then inserted at that index.
					int newPosition = getItemPositionByRsn(newIndex);
					editTVChannelsAdapter.remove(fromItem);
					editTVChannelsAdapter.insert(fromItem, newPosition);
					adjustRsnNumbers(fromItem, checkedItemPos, newPosition);
					// Clears the selection, because the moved row was unchecked above.
					checkedItemCount = 0;
					checkedItemPos = -1;
					setMenuItemState();
				}
			}
		});   
	}

	/**
	 * After a row moves from index from to index to, this shifts channel numbers so they stay in
	 * the same order as positions. Example: numbers [1,2,3,4] with the row at index 3 moved to
	 * index 0 gives rows numbered [4,1,2,3]. Each row from index 0 up to index 2 takes the next
	 * row's number, and index 3 gets temp, 4, so the list reads [1,2,3,4] again. If from equals
	 * to, only temp is written back.
	 */
	private void adjustRsnNumbers(VSChannel fromItem, int from, int to) {
		System.out.println("TEST fromItem = " + fromItem.toString() + " from = " + from + " to = " + to);
		if (to < from) {
			System.out.println("from = " + from + " to = " + to);
			int temp = fromItem.getChannelNo();
			while (to < from) {
				editTVChannelsAdapter.getItem(to).setChannelNo(editTVChannelsAdapter.getItem(to + 1).getChannelNo());
				to++;
			}
			editTVChannelsAdapter.getItem(from).setChannelNo(temp);
		} else {
			System.out.println("from = " + from + " to = " + to);
			int temp = fromItem.getChannelNo();
			System.out.println("temp = " + temp);
			while (to > from) {
				editTVChannelsAdapter.getItem(to).setChannelNo(editTVChannelsAdapter.getItem(to - 1).getChannelNo());
				to--;
			}
			editTVChannelsAdapter.getItem(from).setChannelNo(temp);
		}

		// Redraws the rows with their new numbers.
		editTVChannelsAdapter.notifyDataSetChanged();
	}

	//Used in the pop up window
	//To determine the validity of the channel number input
	//by the user
	private boolean isValidChannelNo(int inputIndex) {
		for (VSChannel channel : copyList) {
			if (inputIndex == channel.getChannelNo()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * One queued channel change. The id is its position in commandsQueue and is used for progress
	 * and for spotting the last command.
	 */
	class ChangeChannelInfoRunnable implements Runnable {

		private int oldRsn;
		private String oldName;
		private int newRsn;
		private String newName;
		private int id;

		public ChangeChannelInfoRunnable(int id, int oldRsn, String oldName, int newRsn, String newName) {
			this.id = id;
			this.oldRsn = oldRsn;
			this.oldName = oldName;
			this.newRsn = newRsn;
			this.newName = newName;
		}

		@Override
		public void run() {
			new ChangeChannelInfoCommand(oldRsn, oldName, newRsn, newName) {

				@Override
				public void onResponseReady(String result) {
					// Success is only this exact response string; null or any other reply counts
					// as failure.
					if (result != null && result.equals("<channel_information_is_changed='2'/>")) {
						updateProgress(id);
						System.out.println(result);
						System.out.println("Index = " + id);
						if (id == commandsQueue.size() - 1) {
							// The executor is shut down after the last command so nothing else
							// runs before the restart.
							executorService.shutdown();
							//Last command sent, restart the main activity
							restart();
						}
					} else {
						Log.d("Error", "Failed changing tv channel");
						//Stop sending commands if an error occurs
						stopSendingCommands();
					}
				}

				@Override
				public void onFailure(BaseCommand.StatusCode statusCode) {
					//Stop sending commands if an error occurs
					stopSendingCommands();
				}
			}.sendToTV();
		}

	}

	private void restart() {
		//Restart application
		Intent restartIntent = new Intent(this, CoreMainActivity.class);
		// CLEAR_TOP brings an existing CoreMainActivity to the front and removes the activities
		// above it; this screen then finishes itself.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		finish();
	}

	private void updateProgress(final int id) {
		// Posted to the main thread because the progress bar is touched from the command callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the update once stopSendingCommands has emptied the queue, which also
				// avoids dividing by zero.
				if (commandsQueue.size() == 0) {
					return;
				}
				// Example: id 2 with 5 queued commands gives (2*100)/5 = 40.
				int percent = (id * 100) / commandsQueue.size();
				System.out.println("Percent = " + percent);
				changeTVChannelsProgressBar.setProgress(percent);
			}
		});
	}

	private void stopSendingCommands() {
		// Returns early if the executor is already shut down, so a second failure does not show a
		// second dialog.
		if (executorService.isShutdown()) {
			return;
		}
		// shutdownNow drops any commands not yet started. Clearing the queue and resetting
		// loadFinished makes Back work again.
		executorService.shutdownNow();
		commandsQueue.clear();
		loadFinished = true;
		handler.post(new Runnable() {

			@Override
			public void run() {
				changeTVChannelsProgressBar.setProgress(0);
				changeTVChannelsProgressBarContainer.setVisibility(View.GONE);
				//Must not show a dialog if the activity is finishing
				if (!isFinishing()) {
					new AlertDialog.Builder(EditTVChannelsActivity.this)
					.setMessage(R.string.edit_tv_channels_error)
					.setTitle(R.string.edit_tv_channels_error_title)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK restarts CoreMainActivity, so the screen reloads instead of
							// keeping the local changes.
							restart();
						}
					})
					.setCancelable(false)
					.show();
				}
			}
		});
	
	}
}
