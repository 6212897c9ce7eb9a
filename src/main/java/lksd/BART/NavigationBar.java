/*
 * Builds a horizontal bar of image buttons from one of two inflated layouts, chosen by
 * BART.bReducedMenu, and wires each button so that a tap calls BART.BARTActivity.doNavigation with
 * an action string. The two list buttons also send a second action on a long press. The
 * constructor inflates the layout first and then wires the buttons. Each wired button is kept in
 * btns so resetColors can restyle it after a theme change, and setIcons swaps the next-book icon.
 */
package lksd.BART;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class NavigationBar extends LinearLayout {
	private final Context ctx;
	
	final boolean bImageBar = true;
	/**
	 * Sized for the six buttons of the full layout; the reduced layout fills four. nbrBtns counts
	 * the filled slots, and resetColors walks only those.
	 */
	ImageButton[] btns = new ImageButton[6];
	int nbrBtns = 0;
			
	public NavigationBar(Context ctx) {
		super(ctx);
			
		this.ctx = ctx;
		
		// *******************************************************************
		// Inflate selected layout for navigation bar.
		// *******************************************************************
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (BART.bReducedMenu)
			inflater.inflate(R.layout.nav_bar_reduced, this);
		else
			inflater.inflate(R.layout.nav_bar, this);
		
		// *************************************************
		// Add the listeners for each of the buttons.
		// *************************************************
		
		initialize();

	} // End constructor
    
    private void initialize() {
   							
		if (!BART.bReducedMenu) {
		    // Add the listeners for each of the buttons.
		    setButton(R.id.prevBook, "Prev Book", "");
		    setButton(R.id.nextBook, "Next Book", "");
		    setButton(R.id.prevChap, "Prev Chap", "");
		    setButton(R.id.nextChap, "Next Chap", "");
		    setButton(R.id.prevInList, "Prev in List", "Prev in List from Here");
		    setButton(R.id.nextInList, "Next in List", "Next in List from Here");
			}
			else {
			    // Add the listeners for each of the buttons.
	    		setButton(R.id.prevBookReduced, "Prev Book", "");
		    	setButton(R.id.nextBookReduced, "Next Book", "");
		    	setButton(R.id.prevChapReduced, "Prev Chap", "");
		    	setButton(R.id.nextChapReduced, "Next Chap", "");
			} // End else reduced menu
    
    }
    
    /**
     * Looks the button up by view id, so the layout must already be inflated; an id not in it
     * gives null and the background call then throws. An empty longAction leaves long press
     * unhandled.
     */
    private void setButton(int nbr, String action, String longAction) {
    	final String finalAction = action;
    	final String finalLongAction = longAction;
    	ImageButton btn = (ImageButton) findViewById(nbr);
		btns[nbrBtns++] = btn;
		btn.setBackgroundDrawable(Theme.makeNavButtonDrawable());    				
		btn.setOnClickListener(new OnClickListener() {
	        public void onClick(View v) {
	        	BART.BARTActivity.doNavigation(finalAction);
	        }
	    });
		if (!longAction.equals("")) {
			btn.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					BART.BARTActivity.doNavigation(finalLongAction);
					return true;
				}
	        });
		}
    }
    
	/**
	 * Reset this nav bars background drawables to reflect changes to theme for
	 * colors.
	 */
	public void resetColors() {
		for (int i=0; i<nbrBtns; i++) {
			btns[i].setBackgroundDrawable(Theme.makeNavButtonDrawable());
			btns[i].invalidate();
		}
	}
	
	/**
	 * Checks bReducedMenu again because the next-book button has a different id in each layout;
	 * true shows the go-to icon, false the next-book icon.
	 */
	public void setIcons(boolean bGoTo) {
		ImageButton btn;
		
		if (!BART.bReducedMenu)
			btn = (ImageButton) findViewById(R.id.nextBook);
		else 
			btn = (ImageButton) findViewById(R.id.nextBookReduced);
		
		if (bGoTo)
			btn.setImageResource(R.drawable.go_to_icon);
		else
			btn.setImageResource(R.drawable.next_book);
			
		btn.invalidate();
	} 

}
