/*
 * Mirrors text typed on the phone to the keyboard open on the TV. onResume picks a handler for the
 * TV's keyboard type and applies that handler's length limit to the input field. The text watcher
 * keeps a zero-width space as a hidden first character, so the field is never empty and a
 * backspace is always seen as a change. It rejects multi-character inserts and characters the TV
 * cannot show, restoring the previous text. While isUserWriting is set, it sends typed text and
 * delete keys through the handler. The Done action hides the soft keyboard and asks the activity
 * to close the keyboard screen.
 */
package com.milatia.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milatia.core.handler.HTMLKeyboardHandler;
import com.milatia.core.handler.KeyboardBaseHandler;
import com.milatia.core.handler.UnknownKeyboardHandler;
import com.milatia.core.handler.WidgetKeyboardHandler;
import com.welderia.milatia.R;
import com.welderia.supertvcommunicator.TV;
import com.welderia.supertvcommunicator.VSSuperTVCommunicator;

public class KeyboardFragment extends BaseFragment {
	
	private EditText txtInput;
	/**
	 * Captured in beforeTextChanged and restored when a change is rejected.
	 */
	private String previousString = "";
	InputMethodManager keyboard = null;
	/**
	 * Sentinel that keeps the field non-empty; texts of length 1 hold only this character.
	 */
	public static String ZERO_WIDTH_CHAR = "\u200B"; //zero width space
	public KeyboardBaseHandler keyboardHandler;
	
	public boolean isUserWriting = false; // text changes are forwarded to the TV only while this is set

	@Override
	public void onResume() {
		System.out.println("KeyboardFragment onResume");
		super.onResume();
		
		// The handler must be chosen first because the length filter reads its lengthLimit.
		handleKeyboardStatus();
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter( keyboardHandler.lengthLimit );
		txtInput.setFilters(filterArray);
	}
	
	@Override
	public void onPause() {
		super.onPause(); 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("KeyboardFragment onCreateView");
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		
		// inflate and return the layout
		View v = inflater.inflate(R.layout.fragment_keyboard, container, false);
		super.onCreate(savedInstanceState);
		
		RelativeLayout mainLayout = (RelativeLayout) v.findViewById(R.id.keyboardlayout);
		mainLayout.setOnClickListener(layoutClickListener);
		
		txtInput = (EditText) v.findViewById(R.id.txtInput);
		txtInput.addTextChangedListener(watcher);
		txtInput.setOnEditorActionListener(txtInputActionListener);
		
		return v;
	}

	View.OnClickListener layoutClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			// Tapping the layout outside the field closes the keyboard, passing false where the
			// Done action passes true.
			activity.closeKeyboard(false);
		}
	};

	
	TextWatcher watcher = new TextWatcher() {  
		   @Override
		   public void afterTextChanged(Editable s)  
		   {
			   // Re-inserts the sentinel when everything was deleted and moves the cursor after
			   // it.
			   if(s.length() == 0){
				   txtInput.setText(ZERO_WIDTH_CHAR);
				   txtInput.setSelection(txtInput.getText().toString().length());
			   }
			   else if(s.length() > 1){
				   char keyCodeOfTypedCharAsChar = s.charAt(s.length()-1); //last added char
				   String keyCodeOfTypedChar = Integer.toString( keyCodeOfTypedCharAsChar ); 
				   TV tv = VSSuperTVCommunicator.getInstance().getTV();
				   
				   if(tv != null && keyboardHandler != null){
					   boolean isCharSupportedByTV = tv.supportsUnicode( keyCodeOfTypedCharAsChar, keyboardHandler.getKeyboardType());
					   
					   // More than one added character at once, e.g. 3 characters becoming 6 on a
					   // paste, is rejected just like an unsupported character. The restore
					   // re-enters this watcher with the shorter text.
					   if((s.length() - previousString.length()) > 1 || !isCharSupportedByTV){
						   txtInput.setText(previousString);
					  	   txtInput.setSelection(txtInput.getText().toString().length());
					  	   showUnSupportedError();
					   }
				   }
			   }
		   }  
		   
		   @Override
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		       previousString = s.toString();
		   }

		   @Override
		   public void onTextChanged(CharSequence s, int start, int before, int count) {
		   
			   if(keyboardHandler != null && isUserWriting){
				   // A single inserted character sends the whole current text, sentinel included.
				   // A replacement of a selection with one character also takes this branch.
				   if( s.length() > 1 && count == 1  ){
					   keyboardHandler.sendMessageToTV ( (CharSequence) s );
				   } 
				   else if ( before == 1 && count == 0 ){ 
					   keyboardHandler.handleDeleteKey();
				   } 
				   else {
					   // Removing a selection sends one delete key per removed character, e.g. 3
					   // deleted characters send 3 delete keys; a single deletion combined with an
					   // insertion sends nothing here.
					   int numberOfdeletedChars = before - count;
					   System.out.println("numberOfdeletedChars : " + numberOfdeletedChars);
					   if(numberOfdeletedChars > 1){
						   //multiple chars are selected and deleted
						   for (int i =0; i<numberOfdeletedChars; i++){
							   keyboardHandler.handleDeleteKey();
						   }
					   }
				   }
			   } 
			   else {
				   System.out.println("KEYBOAR NULLLL or txtInput set at the begining with zero with character \u200b(8203)");
			   }
		   }

	};
	
	 
	 TextView.OnEditorActionListener txtInputActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action is consumed; returning false for the others leaves them to
			// default handling.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.toggleSoftInputFromWindow(txtInput.getWindowToken(), 0, 0);
				activity.closeKeyboard(true);
				return true;
			}
			return false;
		}
 	 };
 	 
 	/**
 	 * With no TV connected, or a state other than the two known open states, an
 	 * UnknownKeyboardHandler is used.
 	 */
 	public void handleKeyboardStatus()
 	{
 		TV.KeyboardState keyboardState = null;
 		if ( tvCommunicator.getTV() != null )
 		{
 			keyboardState = tvCommunicator.getTV().getKeyboardStatus();
 		}
 		keyboardHandler = null;
 		
 		if ( keyboardState == TV.KeyboardState.OPEN_WIDGET )
 		{
 			keyboardHandler = new WidgetKeyboardHandler();
 		}
 		else if ( keyboardState == TV.KeyboardState.OPEN_HTML)
 		{
 			keyboardHandler = new HTMLKeyboardHandler();
 		}
 		else
 		{
 			keyboardHandler = new UnknownKeyboardHandler();
 		}
 	}
 	
 	
 	//Error is shown to the user
 	private void showUnSupportedError(){
 		// The toast is centred on screen and uses the long duration.
 		Toast errorToast = Toast.makeText(activity, getString(R.string.special_character_error), Toast.LENGTH_LONG);  
 		errorToast.setGravity(Gravity.CENTER, 0, 0);
 		errorToast.show();
 	}
	
}
