/*
 * Builds the in-app help screen and installs it as the activity's content instead of drawing
 * anything itself. All the work happens in the constructor. It stacks a fixed title over a scroll
 * view whose light-gray column alternates themed section headers with bullet lists. The wording
 * changes with global flags: BART.bBookApp switches "books"/"translations" and the whole title-bar
 * section, while BART.bReducedMenu and BART.bNoSearch drop individual bullets. Creating the view
 * replaces whatever screen the activity was showing.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The constructor's layout holds only the title and the scroll view, so this View itself is never
 * part of the help screen it builds.
 */
public class HelpView extends View {
	private ScrollView sv = null;
	private int btnsPerRow;

	private final boolean horizontal;
	private final int viewWidth;
	private final int viewHeight;

	public HelpView(Context context)
	{
		super(context);
		horizontal = false;
		setFocusable(true);

		// Screen size comes from the activity window's default display and is captured once into
		// the final fields.
		Display display = BART.BARTActivity.getWindowManager().getDefaultDisplay();
		viewWidth = display.getWidth();
		viewHeight = display.getHeight();

		// These params set full width, wrap height, weight 1 and 10-pixel side margins; each view
		// below that keeps them gets the side margins.
		LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		buttonLayout.setMargins(10, 0, 10, 0);

		// Container for every section, later wrapped in the ScrollView so the sections scroll as
		// one column.
		LinearLayout ll = new LinearLayout(context);
		ll.setBackgroundColor(Color.LTGRAY);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		// Title shown above the scrolling help text
		TextView title = new TextView(context);
		title.setLayoutParams(buttonLayout);
		title.setGravity(Gravity.LEFT);
		title.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		title.setTextColor(Theme.colorTitleBarText);
		// The suffix "s" is added only when BART.isStoreVersion returns false; for example version
		// name "2.1" and code 15 give "(Version 2.1.15s)" outside the store build.
		title.setText(" " + BART.appName + " Help (Version " + BART.appVersionName + "." + BART.appVersionCode + (BART.isStoreVersion(BART.BARTActivity) ? "" : "s") + ")");
		// This replaces the params set above, so the title loses the side margins and weight and
		// spans the full width.
		title.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView tv = new TextView(context);
		tv.setLayoutParams(buttonLayout);
		tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setTextSize(14);
		tv.setText(" Shortcuts");
		// As with the title, these plain params override the shared margins, so only this first
		// header sits flush to the edges.
		tv.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		ll.addView(tv);

		TextView tv2 = new TextView(context);
		tv2.setLayoutParams(buttonLayout);
		tv2.setGravity(Gravity.LEFT);
		tv2.setBackgroundColor(Theme.colorBackground);
		tv2.setTextColor(Theme.colorText);
		// bBookApp removes the gloss bullet and words the fling bullet for books; bReducedMenu
		// removes both the gloss and the interlinear bullets.
		tv2.setText("• Pinch or zoom the text to change the text size.\n"
				+ "• Fling left or right to switch between " + (BART.bBookApp ? "books" : "translations") + ".\n"
                + (BART.bBookApp || BART.bReducedMenu ? "" : "• Tap a word to see the gloss for translations that have one.\n")
				+ "• Long press a word to do more.\n"
				+ "• Click with two fingers anywhere in the text to toggle split window.\n"
				+ "• Click with three fingers anywhere in the text to hide or show the navigation bar.\n"
                + (BART.bReducedMenu ? "" : "• Long click with three fingers anywhere in the text to hide or show interlinear lines.\n")
				+ "• Click with four fingers anywhere in text to hide or show the player bar.\n"
				+ "• Click the back button to return to previous reference visited.\n"
				+ "• Long press the back button to exit.\n");
		ll.addView(tv2);

		tv = new TextView(context);
		tv.setLayoutParams(buttonLayout);
		tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setTextSize(14);
		tv.setText(" Title Bar");
		ll.addView(tv);

		tv2 = new TextView(context);
		tv2.setLayoutParams(buttonLayout);
		tv2.setGravity(Gravity.LEFT);
		tv2.setBackgroundColor(Theme.colorBackground);
		tv2.setTextColor(Theme.colorText);
		// The book-app text and the translation text are separate lists; bNoSearch removes the
		// same two search bullets from either one, and bReducedMenu removes the verse-list bullets
		// only from the translation list.
		tv2.setText(BART.bBookApp ?
			"• Click the book code to select a different book.\n"
			+ "• Long press the book code to access the section outline index.\n"
			+ (BART.bNoSearch ? "" : "• Click the search icon to search.\n• Long press the search button to go to a bookmark.\n")
			+ "• Click the heading to access the section outline index.\n"
			+ "• Click the reference list to select a new reference list.\n"
			+ "• Long press the reference list to work with reference lists.\n"
		:
			"• Click the translation to select a different translation.\n"
			+ "• Long press the translation to access the section outline.\n"
			+ (BART.bNoSearch ? "" : "• Click the search icon to search.\n• Long press the search button to go to a bookmark.\n")
			+ "• Click the reference to go to a new reference.\n"
			+ "• Long press the reference to access a yearly reading schedule.\n"
            + (BART.bReducedMenu ? "" : "• Click the verse list to select a new verse list.\n")
            + (BART.bReducedMenu ? "" : "• Long press the verse list to work with verse lists.\n")
		);
		ll.addView(tv2);

		tv = new TextView(context);
		tv.setLayoutParams(buttonLayout);
		tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setTextSize(14);
		tv.setText(" Settings Menu");
		ll.addView(tv);

		tv2 = new TextView(context);
		tv2.setLayoutParams(buttonLayout);
		tv2.setGravity(Gravity.LEFT);
		tv2.setBackgroundColor(Theme.colorBackground);
		tv2.setTextColor(Theme.colorText);
		// Each book/translation choice is repeated per phrase so the whole paragraph follows
		// bBookApp consistently.
		tv2.setText("• Click a " + (BART.bBookApp ? "book" : "translation") + " in the Settings view to select that " + (BART.bBookApp ? "book" : "translation") + ".\n"
			+ "• Long press a " + (BART.bBookApp ? "book" : "translation") + " in the Settings view to remove the " + (BART.bBookApp ? "book" : "translation") + ".\n"
			+ "• Drag a " + (BART.bBookApp ? "book" : "translation") + " up or down in the Settings view to rearrange the order of " + (BART.bBookApp ? "books" : "translations") + ".\n"
			+ "• Changing the file storage location or audio file storage location will move existing files to that location.\n"
			+ "   (Note: Files stored in the \"app file folder\" will be automatically removed when this app is uninstalled. "
			+ "Files stored in the \"" + BART.appName + "\" folders will not be removed even when installing this app.)\n"
		);
		ll.addView(tv2);

		tv = new TextView(context);
		tv.setLayoutParams(buttonLayout);
		tv.setGravity(Gravity.LEFT);
		tv.setBackgroundDrawable(Theme.makeTitleButtonDrawable());
		tv.setTextColor(Theme.colorTitleBarText);
		tv.setTextSize(14);
		tv.setText(" Keyboard Shortcuts");
		ll.addView(tv);

		tv2 = new TextView(context);
		tv2.setLayoutParams(buttonLayout);
		tv2.setGravity(Gravity.LEFT);
		tv2.setBackgroundColor(Theme.colorBackground);
		tv2.setTextColor(Theme.colorText);
		// Each conditional line yields an empty string when its feature is off, so the list closes
		// up without blank bullets.
		tv2.setText("• 'b' - Toggle display of Border\n"
				+ "• 'd' - Download new " + (BART.bBookApp ? "books" : "translations") + " and updates\n"
				+ "• 'f' - Find\n"
				+ "• 'g' - Toggle display of the Gloss\n"
				+ "• 'h' - Help\n"
                + (BART.bReducedMenu ? "" : "• 'l' - Lists\n")
				+ "• 'm' - Menu\n"
				+ "• 'n' - Toggle display of the Navigation Bar\n"
				+ "• 'o' - Outline\n"
				+ "• 'p' - Toggle display of the Player Bar\n"
				+ "• 'q' - Quit\n"
				+ (BART.bReducedMenu ? "" : "• 'r' - Go to a Reference\n")
				+ "• 's' - Settings menu\n"
				+ "• 'w' - Toggle split Window\n"
				+ "• 'v' - View menu\n"
				+ "• '+','-' - Increase/decrease text size\n"
				+ (BART.bNoSearch ? "" : "• '0' - Go to the reference before the last search\n")
				+ (BART.bReducedMenu ? "" : "• '1'-'9' - Go to a Bookmark\n")
				+ "• <esc> Back\n"
				+ "• up/down arrows - Scroll up/down\n"
				+ "• <PageUp>/<PageDown> - Scroll to previous/next page\n"
                + "• left/right arrows - Go to previous/next " + (BART.bBookApp ? "book" : "translation") + "\n"
				+ (BART.bBookApp ? "" : "• shift <PageUp>/<PageDown> - Go to previous/next book\n")
				+ "• shift up/down arrows - Go to previous/next chapter\n"
				+ (BART.bReducedMenu ? "" :	"• shift left/right arrows - Go to previous/next verse/line\n")
				+ "• ','/'.' - Go to the Previous/Next in the current list\n"
				+ "• <Space> - Toggle playing of audio\n"
		);
		ll.addView(tv2);

		// The title is added outside the ScrollView, so it stays fixed while the help text scrolls
		// beneath it.
		LinearLayout layout = new LinearLayout(context);

		layout.setOrientation(LinearLayout.VERTICAL);

		// A ScrollView takes a single child, which is why every section is first gathered into ll.
		sv = new ScrollView(context);
		sv.setBackgroundColor(Color.LTGRAY);
		sv.addView(ll);

		layout.addView(title);
		layout.addView(sv);

		// This swaps the activity's whole content for the help layout as soon as the view is
		// constructed.
		BART.BARTActivity.setContentView(layout);
	}
}
