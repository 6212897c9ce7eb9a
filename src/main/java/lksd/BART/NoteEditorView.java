/*
 * Builds a full-screen note editor for one reference and installs it as the main activity's
 * content. The layout is a title bar, a bar of Save, Cancel, Delete and View buttons, and an edit
 * field that takes most of the height. Save and Delete write through Notes.UpdateNote and return
 * to the main view, while View passes the current text to NoteActivity for a preview. The edit
 * field and keyboard manager are static, so the static doCancel and doDelete dialogs act on the
 * most recently built editor. Selecting text opens a custom action menu whose items wrap the
 * selection in HTML tags through insertHTML.
 */
package lksd.BART;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.logging.Level;

public class NoteEditorView extends View {
	/**
	 * Static and replaced by each new editor; doCancel and the action-mode callback read it
	 * without an editor instance.
	 */
	static MyEditText noteView;
	Context ctx;
	ArrayList<String> htmlList;	
	Spinner htmlSpinner;
	Spinner fontNameSpinner;
	/**
	 * Obtained when the class is first loaded, so BART.BARTActivity must already exist by then.
	 */
	static InputMethodManager imm = (InputMethodManager) BART.BARTActivity.getSystemService(
			Context.INPUT_METHOD_SERVICE);

	MainView mainView;
	
	final int CONVERT_TO_H1 = 1111;

	// Need to pass in ctx as View requires a context param for some reason.
	public NoteEditorView(final Context ctx, final String ref) {
		super(ctx);

		this.ctx = ctx;

		// In split layout this picks the lower view unless the main view was touched last; Save
		// later flags this view for a redraw.
		mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower : BART.mainView;

		// Built on the main activity rather than ctx, as are the buttons.
		noteView = new MyEditText(BART.BARTActivity);
		
		noteView.setVerticalScrollBarEnabled(true);
		noteView.setHorizontalScrollBarEnabled(false);

		noteView.setScrollContainer(true);

		noteView.setBackgroundColor(Theme.colorBackground);
		noteView.setTextColor(Theme.colorText);
		noteView.setTypeface(mainView.textStyle.chapVerseTypeface);
		noteView.setTextSize(32.0F);
		noteView.setFocusable(true);
		noteView.setEnabled(true);
		noteView.setClickable(true);
		noteView.setFocusableInTouchMode(true);
		noteView.setGravity(Gravity.TOP);

		noteView.requestFocus();

		// Allow note to grow to fill available space between Title and
		// NavigationBars.
		LinearLayout.LayoutParams ll_Fill_Wrap = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		LinearLayout.LayoutParams ll_Fill_Fill = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);
		// Weight 50 against the weight 1 of the bars gives almost all spare height to the edit
		// field.
		final LinearLayout.LayoutParams ll_Fill_Fill2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 50f);
		LinearLayout.LayoutParams ll_Wrap_Fill = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1f);

		LinearLayout layout = new LinearLayout(ctx);
		layout.setOrientation(LinearLayout.VERTICAL);

		// Add note title.
		LinearLayout titleBar = new LinearLayout(ctx);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		Button noteLbl = new Button(BART.BARTActivity);
		
		noteLbl.setText("Edit note for " + ref);
		noteLbl.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		noteLbl.setTextColor(Theme.colorTitleBarText);
		titleBar.addView(noteLbl, ll_Wrap_Fill);		
		layout.addView(titleBar, ll_Fill_Wrap);
					
		/* +++++++++++++++++++++++++++++++++++++++++++++++++
		 * +++++++++++++++++++++++++++++++++++++++++++++++++
		 * +++++++++++++++++++++++++++++++++++++++++++++++++
		 * ---------- Add note font spinner ----------
		+++++++++++++++++++++++++++++++++++++++++++++++++
		+++++++++++++++++++++++++++++++++++++++++++++++++
		+++++++++++++++++++++++++++++++++++++++++++++++++
		 */
		
		// Initialize note editor text font dropdown spinner
		final LinearLayout btnBar = new LinearLayout(ctx);
		btnBar.setOrientation(LinearLayout.HORIZONTAL);
		btnBar.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		
		fontNameSpinner = new Spinner(BART.BARTActivity);
		
		// Attached in a posted Runnable, so the listener is set only after this constructor has
		// returned.
		fontNameSpinner.post(new Runnable() {
			public void run() {
				fontNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos,
							long id) {
						BART.msg("Not yet implemented.");
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
					
				});
			}
		});
		
		ArrayList<String> fontList = new ArrayList<String>();
		fontList.add("Scheherazade");
		fontList.add("Lateef");
		
		CustomSpinnerAdapter fontNameAdapter = new CustomSpinnerAdapter(ctx,
				android.R.layout.simple_spinner_item, fontList);
		
		fontNameAdapter.setSpinnerTextSize(12);
		fontNameAdapter.setSpinnerDropDownTextSize((int) BART.spinnerTextSize);
		fontNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fontNameAdapter.setTextColor(Theme.colorNavigationBarButtonText);
		fontNameAdapter.setSpinnerPadding(10, 10, 10, 10);
		fontNameSpinner.setBackgroundDrawable(Theme.makeSpinnerDrawable());
		fontNameSpinner.setMinimumHeight(50);
		fontNameAdapter.setTextColor(Theme.colorNavigationBarButtonText);
		fontNameAdapter.setTextColorDropDown(Theme.colorText);
		fontNameAdapter.setDropDownBGColor(Theme.colorBackground);
		
		fontNameSpinner.setAdapter(fontNameAdapter);		
		
		/* ---------- End of font spinner ---------- */
		
		Button btnSave = new Button(BART.BARTActivity);
		btnSave.setText("Save");
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				// Trims whitespace before saving, then sets the changedFontSize and setVerse flags
				// on the active view before returning to it.
				Notes.UpdateNote(ref, noteView.getText().toString().trim());
				imm.hideSoftInputFromWindow(noteView.getWindowToken(), 0);
				
				mainView.changedFontSize = true;
				mainView.setVerse = true;
				BART.returnToMainView();
			}
		});
		btnSave.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		btnSave.setTextColor(Theme.colorTitleBarText);
		btnBar.addView(btnSave, ll_Wrap_Fill);

		Button btnCancel = new Button(BART.BARTActivity);
		String minusTxt = "Cancel";
		btnCancel.setText(minusTxt);
		btnCancel.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				doCancel("Cancel Button Pressed");
			}
		});
		btnCancel.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		btnCancel.setTextColor(Theme.colorTitleBarText);
		btnBar.addView(btnCancel, ll_Wrap_Fill);

		Button btnDelete = new Button(BART.BARTActivity);
		btnDelete.setText("Delete");
		btnDelete.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {				
				doDelete(ref);
			}
		});
		
		btnDelete.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		btnDelete.setTextColor(Theme.colorTitleBarText);
		btnBar.addView(btnDelete, ll_Wrap_Fill);

		Button btnView = new Button(BART.BARTActivity);
		btnView.setText("View");
		btnView.setPadding(10, 10, 10, 10);
		btnView.setMinHeight(50);
		btnView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				imm.hideSoftInputFromWindow(
						noteView.getWindowToken(), 0);

				Intent i = new Intent(BART.BARTActivity, NoteActivity.class);
				// An empty ref makes NoteActivity skip the Notes lookup and show htmlText as
				// given, so unsaved edits can be previewed; the preview heading is then empty.
				NoteActivity.ref = "";
				NoteActivity.htmlText = noteView.getText().toString();
				BART.BARTActivity.startActivity(i);
			}
		});
		btnView.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		btnView.setTextColor(Theme.colorTitleBarText);
		btnBar.addView(btnView, ll_Wrap_Fill);

		btnBar.setMinimumHeight(50);
				
		layout.addView(btnBar, ll_Fill_Wrap);

		// Runs 200 ms later, after setContentView below has attached the field, to focus it again
		// and open the soft keyboard.
		noteView.postDelayed(new Runnable() {
			public void run() {
				noteView.requestFocus();
				imm.showSoftInput(noteView, 0);
			}
		}, 200);

		// If there is an existing note then set the note view text.
		if (Notes.hasNote(ref))
			noteView.setText(Notes.getNote(ref));

		layout.addView(noteView, ll_Fill_Fill2);

		// Replaces the main activity's whole content with this layout rather than drawing inside
		// this View.
		BART.BARTActivity.setContentView(layout);
	}

	/**
	 * The title names what triggered the prompt. YES hides the keyboard for the static field and
	 * returns to the main view without saving; NO only closes the dialog.
	 */
	public static void doCancel(String title) {
		final InputMethodManager finalImm = imm;
		final MyEditText finalNoteView = noteView;

		AlertDialog.Builder myDialog = new AlertDialog.Builder(BART.BARTActivity);

		myDialog.setTitle(title);
		myDialog.setMessage("Would you like to exit the note editor without saving?");

		myDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finalImm.hideSoftInputFromWindow(
								finalNoteView.getWindowToken(), 0);

						dialog.dismiss();
						BART.debug(BART.class.getName() + " doCancel", "Exiting normally", Level.INFO);
						BART.returnToMainView();
					}
				});

		myDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = myDialog.create();
		dialog.show();
		// Called after show, once the dialog's buttons exist.
		BART.setDialogButtonLayout(dialog);
	}
	
	/**
	 * Deleting is done by updating the note to an empty string. On YES the active view gets
	 * changedFontSize set and is redrawn before control returns to the main view.
	 */
	static void doDelete(final String ref) {
		AlertDialog.Builder myDialog = new AlertDialog.Builder(BART.BARTActivity);
		myDialog.setTitle("Delete Note");
		myDialog.setMessage("Would you like to delete the note for " + ref + "?");

		myDialog
			.setPositiveButton(
				"YES",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
		
						BART.debug(BART.class.getName() + " doDelete", "Deleting note for " + ref, Level.INFO);
						Notes.UpdateNote(ref, "");

						// Force a redraw of the active view.
						MainView mainView = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower : BART.mainView;
						mainView.changedFontSize = true;
						mainView.reDraw();

						BART.returnToMainView();
					}
				});
		
		myDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});		
		
		AlertDialog dialog = myDialog.create(); 
		dialog.show();
		BART.setDialogButtonLayout(dialog);
	}
	
	/**
	 * Inserts the closing tag first so the start offset still points at the same text, then
	 * selects the original text inside the tags. For example, in "hello world" with start 0 and
	 * end 5, "</b>" goes in at 5 and "<b>" at 0. That gives "<b>hello</b> world" with offsets 3 to
	 * 8 selected, which is the word hello. Reversed bounds are swapped and clamped at zero.
	 */
	void insertHTML(String html1, String html2, int start, int end) {
		if (start > end) {
			final int temp = start;
			start = Math.max(end, 0);
			end = Math.max(temp, 0);
		}
		
		int len = end - start;
		
        noteView.getText().replace(end, end, html2, 0, html2.length());
        noteView.getText().replace(start, start, html1, 0, html1.length());
        
        noteView.setSelection(start+html1.length(), start+html1.length()+len);        					
	}
	
	private class MyEditText extends AppCompatEditText {
		Context ctx;
		
		public MyEditText(Context context) {
			super(context);
			
	        this.ctx = context;
	        // The custom selection menu is installed only from API 11; any error while installing
	        // it is logged and also shown to the user.
	        if (Build.VERSION.SDK_INT >= 11) {
	        	try {
	        		this.setCustomSelectionActionModeCallback(new ActionModeCallbackInterceptor());
	        	}
	        	catch (Throwable err) {
	        		BART.debug("Could not invoke callback interceptor; error: " + err.toString());
	        		BART.msg("Could not invoke callback interceptor; error: " + err.toString());
	        	}
	        }
	        
		}
		
		/**
		 * Nested inside the inner MyEditText, so its insertHTML calls run on the editor that
		 * created the field.
		 */
		class ActionModeCallbackInterceptor implements ActionMode.Callback
	    {
	        /**
	         * Replaces the standard selection menu with the htmlstyle items and drops Select All;
	         * returning true lets the mode start.
	         */
	        public boolean onCreateActionMode(ActionMode mode, Menu menu)
	        {
	    		BART.debug("NoteEditorView", "onCreateActionMode", Level.INFO);
	        	mode.getMenuInflater().inflate(R.menu.htmlstyle, menu);
	        	menu.removeItem(android.R.id.selectAll);
	            return true;
	        }

	        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	        {
	    		BART.debug("NoteEditorView", "onActionItemClicked item=" + item.toString() + "/" + item.getItemId(), Level.INFO);
	    		
	    	    // The selection ends are ordered because the user can select backwards.
	    	    int start = Math.min(noteView.getSelectionStart(), noteView.getSelectionEnd());
	    	    int end = Math.max(noteView.getSelectionStart(), noteView.getSelectionEnd());
	    	    
	    	    // Copies the current text so the span can be applied and then written back with
	    	    // setText.
	    	    SpannableStringBuilder spannableText = new SpannableStringBuilder(noteView.getText());

	            switch(item.getItemId())
	            {
	                case R.id.bold:
	                    // The span styles the text in the field, and the tags that insertHTML then
	                    // adds at the saved offsets carry the same style into the stored HTML.
	                    spannableText.setSpan(new StyleSpan(Typeface.BOLD), start, end, 1);
	                    noteView.setText(spannableText);

	                    
	                    insertHTML("<b>", "</b>", start, end);
	                    
	                    return true;
	                case R.id.heading1:
	                    insertHTML("<h1>", "</h1>", start, end);
	                    return true;
	                case R.id.heading2:
	                    insertHTML("<h2>", "</h2>", start, end);
	                    return true;
	                case R.id.heading3:
	                    insertHTML("<h3>", "</h3>", start, end);
	                    return true;
	                case R.id.italic:
	                    spannableText.setSpan(new StyleSpan(Typeface.ITALIC), start, end, 1);
	                    noteView.setText(spannableText);

	                    insertHTML("<i>", "</i>", start, end);
	                    
	                    return true;
	                case R.id.listitem:
	                    insertHTML("<li>", "</li>", start, end);
	                    return true;  
	                case R.id.olist:
	                	insertHTML("<ol>", "</ol>", start, end);
	                	return true;
	                case R.id.paragraph:
	                    insertHTML("<p>", "</p>", start, end);
	                    return true;
	                case R.id.underline:
	                    spannableText.setSpan(new UnderlineSpan(), start, end, 1);
	                    noteView.setText(spannableText);

	                    insertHTML("<u>", "</u>", start, end);
	                    
	                    return true;
	                case R.id.uolist:
	                	insertHTML("<ul>", "</ul>", start, end);
	                	return true;
	            }
	            // Unrecognised items return false so the system can handle them.
	            return false;
	        }

	        public void onDestroyActionMode(ActionMode mode){};
	        /**
	         * Returning false reports that the menu needed no update.
	         */
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu){return false;}
	    }  
	}
}
