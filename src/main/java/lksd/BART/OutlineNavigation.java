/*
 * Shows the current version's outline as an expandable list and moves a reading pane to the verse
 * picked. The constructor picks the target pane, makes sure an outline exists, attaches an
 * adapter, wires the click handlers and installs itself as the activity's content view, so
 * building it is enough to show it. Both handlers turn a list position into a verse hash through
 * the outline and fetch the verse from the cache. They then save the old position, append history
 * and return to the main view.
 */
package lksd.BART;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.logging.Level;

public class OutlineNavigation extends ExpandableListView {
        /**
         * Pane whose version supplies the outline and which receives the jump; it is fixed once,
         * at construction.
         */
        MainView mainView;

        public OutlineNavigation(Context context) {
            super(context);
            // In split layout the lower pane is the target when the last touch was not on the main
            // pane; in every other case the main pane is used.
            if(BART.bSplitLayout && !BART.bLastTouchedMain)
                mainView = BART.mainViewLower;
            else
                mainView = BART.mainView;
            if(mainView.version.outline == null) mainView.version.outline = new Outline();
            mainView.loadInterfaceFont();
            if(mainView.version.outline == null)
            {   BART.returnToMainView();
                return;
            }
            ExpandableListAdapter listAdapter = new ExpandableListAdapter(context);
            this.setAdapter(listAdapter);

            setGroupIndicatorToRight();

            //onChildClick listener tells us the group position, and the child position -- in an array of children of each group -- for the item clicked
            this.setOnChildClickListener(new OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition,long id) {
                    BART.debug("OutlineNavigation", "onChildClick " + groupPosition+ " " + childPosition, Level.INFO);
                    v.setBackgroundColor(Color.BLUE);
                    // The outline maps a group and child index to a verse hash, which the cache
                    // turns into a Verse with book, chapter and verse numbers.
                    int hashValue = mainView.version.outline.getChildVerse(groupPosition, childPosition);
                    BART.saveCurrentPosn();
                    Verse verse = Verse.getVerseFromCache(mainView.version, hashValue);
                    if(BART.bSplitLayout && !BART.bLastTouchedMain) {
                        // verse.bk is 1-based while the book array is 0-based, so book 1 reads
                        // book[0]; the lower pane is redrawn right after its jump.
                        BART.mainViewLower.tryGoToRef(mainView.version.book[verse.bk - 1], verse.ch, verse.vs);
                        BART.mainViewLower.reDraw();
                    } else
                        BART.mainView.tryGoToRef(mainView.version.book[verse.bk - 1], verse.ch, verse.vs);
                    BART.BARTActivity.appendHistory();
                    BART.returnToMainView();
                    return true;
                }
            }
            );

            //onGroupClick listener tells us the group position for the item clicked; groups with children expand instead
            this.setOnGroupClickListener(new OnGroupClickListener() {

                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
                    // Returning false lets ExpandableListView expand or collapse the group itself,
                    // so only groups without children act as links.
                    if( mainView.version.outline.hasChildren(groupPosition)) return false;
                    BART.debug("OutlineNavigation", "onGroupClick " + groupPosition, Level.INFO);
                    v.setBackgroundColor(Color.BLUE);
                    BART.saveCurrentPosn();
                    int hashValue = mainView.version.outline.getGroupVerse(groupPosition);
                    Verse verse = Verse.getVerseFromCache(mainView.version, hashValue);
                    // Unlike the child handler, no tryGoToRef call is made: the position is
                    // written into the pane's current book, chapter and verse fields and setVerse
                    // is raised.
                    mainView.curBookStr = mainView.version.book[verse.bk - 1];
                    mainView.curChap = verse.ch;
                    mainView.curVerse = verse.vs;
                    mainView.setVerse = true;
                    BART.BARTActivity.appendHistory();
                    BART.returnToMainView();
                   return true;
                }
            });

            setBackgroundColor(Theme.colorBackground);
            BART.BARTActivity.setContentView (this);
        }

        @SuppressLint("NewApi")
        private void setGroupIndicatorToRight() {
            // Passing null removes the built-in expand/collapse indicator from every group row.
            this.setGroupIndicator(null);
        }
}
