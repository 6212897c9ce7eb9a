/*
 * Drives highlighting that follows the audio. Each time a CustomTimerTask fires, it reads the
 * shared Player state, picks the next phrase or verse and works out how long until that segment
 * ends. It then schedules a fresh CustomTimerTask on a new Timer for that delay, so the tasks form
 * a chain that lasts as long as playback does. The work is posted through a Handler, so view
 * fields and scrolling change on the handler's thread. When audio stops, the chain ends in
 * playNextChapter or playAlternateWindow, which restart playback through Player.playVerse.
 */
package lksd.BART;

import android.graphics.Matrix;
import android.os.Handler;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

class CustomTimerTask extends TimerTask	 {
	
    /**
     * Shared by every task in the chain and passed to onAnimateMove as the animation length each
     * time the view auto-scrolls to a highlighted verse.
     */
    static long scrollSpeed = 500;
	/**
	 * The no-argument constructor binds the handler to the looper of the creating thread. Tasks
	 * created at the end of the posted runnable therefore post to that same thread.
	 */
	private Handler handler = new Handler();

	public CustomTimerTask() {}

	@Override
	public void run() {
		 // The timer thread starts a short-lived thread whose only job is to post the real work to
		 // the handler, so all Player and view changes below run on the handler's thread.
		 new Thread(new Runnable() {
                public void run() {

    				handler.post(new Runnable() {
                         public void run() {
                        	 // While audio is still playing, the task advances to the next
                        	 // segment; otherwise the else branch at the bottom decides what plays
                        	 // next.
                        	 if ( Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying() )	{
        	        			if ( BART.bDebugInfo ) if ( Player.myMediaPlayer.getCurrentPosition() < Player.playUntil ) 
        	        				BART.debug("CustomTimerTask", "CurrPosn=" + Player.myMediaPlayer.getCurrentPosition() + " PlayUntil=" + Player.playUntil, Level.WARNING);
        			        	 // Playing a single verse, or reaching the last verse of the
        			        	 // version, ends playback here instead of scheduling another task.
        			        	 if ( BART.bPlayOne || (Player.playingVerse >= Player.version.nbrVerses-1 ) )	{
        			        		 // finished
        	        		 		 Player.stop();
        	        		 		 BART.playerBar.setPlayerBtnToPlay();
    	        					 BART.mainView.highlightedWord = -1;
        			        		 if ( BART.bSplitLayout )
        			        			 BART.mainViewLower.highlightedWord = -1;
        			        		 return;
        			        	 }
        			        	 // Drops any pending task before a new one is created at the end,
        			        	 // so only one timer chain stays alive.
        			        	 Player.cancelTimer();		// cancel update display task if one is set
        			        	 boolean	bHighlight;
        			        	 int	currPosn = Player.myMediaPlayer.getCurrentPosition();
        			        	 int posnOfHighLightedVerse = 0;
    		        			 Verse vInfo;
    		        			 
    		        			 if ( Player.version.bPhraseTiming )	{	// alignment is at phrase level

    	        					 // phraseInx is advanced on trial. If the next phrase has not
    	        					 // started yet, it is stepped back below, so the same phrase
    	        					 // is tested again on the next firing.
    	        					 Player.phraseInx++;
    	        					 if ( Player.phraseInx < Player.timing.size() )	{
    	        						 int startPhrase = Player.timing.get(Player.phraseInx).start;
    			        				 // Example: with currPosn 8000 and the next phrase
    			        				 // starting at 8400, the task waits until 8400. The gap is
    			        				 // shown either as the next verse or with no highlight, as
    			        				 // the flag chooses.
    			        				 if (	currPosn < startPhrase )	{	// silent space before the next phrase
    			    			        	 if ( BART.bHighlightNextVerseWhenPlayingSilentSpace ) {
    			    			        		 bHighlight = true;
    			    				        	 // Timing verse numbers count from 1 within the
    			    				        	 // chapter, hence the -1 when they are added to the
    			    				        	 // chapter's first verse index.
    			    				        	 Player.playingVerse = Player.firstVerseInChap + Player.timing.get(Player.phraseInx).verse - 1;
    			    				        	 Player.playingVerseRef = Player.version.getRefFromVerse(Player.playingVerse);
    			    			        	 } else
    			    			        		 bHighlight = false;		// don't highlight until next phrase
    			        					 Player.playUntil = startPhrase;
    			        					 Player.phraseInx--;
    			        					 BART.debug("playVerse playing until " + Player.playUntil);
    			        				 }
    			        				 else	{
    			        					 Player.playUntil = Player.timing.get(Player.phraseInx).end;
    			        					 bHighlight = true;
    				        				 Player.playingVerse = Player.firstVerseInChap + Player.timing.get(Player.phraseInx).verse - 1;
    	    				        		 Player.playingVerseRef = Player.version.getRefFromVerse(Player.playingVerse);
    			        				 }
    	        					 } else {
    	        						 // Past the last timed phrase, the rest of the file plays
    	        						 // with no highlight.
    	        						 Player.playUntil = Player.myMediaPlayer.getDuration();
    	        						 bHighlight = false;
    	        					 }
    		        				 vInfo = Player.version.getVerseFromCache(Player.playingVerse);
	    		        			 posnOfHighLightedVerse = vInfo.firstWd;
    		        			 } else	{	// alignment is at verse level
	    		        			 if ( BART.bPlayTwoWindowsAlternating && Player.bBothWindowsHaveAudio )	{
	    		        				 playAlternateWindow();
	    		        				 return;
	    		        			 }
	    		        			 Verse	fromVerse = Player.version.getVerseFromCache(Player.playingVerse);
	    		        			 Verse	toVerse = Player.version.getVerseFromCache(Player.playingVerse+1);
	       		        			 // A following verse in a later chapter or book means this
	       		        			 // file has no more verses, so playback moves to the next
	       		        			 // chapter.
	       		        			 if ( toVerse.ch > fromVerse.ch || toVerse.bk > fromVerse.bk )	{
		        			        	 BART.debug("Player", "About to start next chapter but current mp3 has not finished", Level.INFO);
		        			        	 stopEverything();
		        			        	 playNextChapter();
		        			        	 return;
	       		        			 }
	       		        			 Player.playingVerse++;
	       		        			 bHighlight = true;
	       		        			 Player.playingVerseRef = Player.version.getRefFromVerse(Player.playingVerse);
	       		        			 // nextVerse is null after the last verse. playUntil then
	       		        			 // becomes 0, and the short-circuit below reaches getDuration
	       		        			 // without dereferencing nextVerse.
	       		        			 Verse nextVerse = Player.playingVerse+1 < Player.version.nbrVerses ? Player.version.getVerseFromCache(Player.playingVerse+1) : null;
	       		        			 Player.playUntil = nextVerse != null ? nextVerse.mp3Posn : 0;	// start time of next verse
	       		        			 // A next verse numbered 1 starts a new chapter, so the
	       		        			 // current verse plays to the end of this file.
	       		        			 if ( Player.playUntil <= 0 || nextVerse.vs == 1 )
	       		        				 Player.playUntil = Player.myMediaPlayer.getDuration(); // last verse in file
	       		        			 vInfo = Player.version.getVerseFromCache(Player.playingVerse);
	    		        			 posnOfHighLightedVerse = vInfo.firstWd;
    		        			 }
    		        			 // Delay until the segment ends, scaled by playback speed.
    		        			 // Example: playUntil 12000, currPosn 10000 and a speed factor of
    		        			 // 2 give 1000.
    		        			 int duration = (int) ((Player.playUntil - currPosn) / BART.speed[BART.playerSpeed]);
       	    		        	 // A negative delay means the position is already past the segment
       	    		        	 // end, so playback is reset and the next chapter is started.
       	    		        	 if ( duration < 0 )	{
    		        				 // error: verse duration less than 0
    		        				 BART.debug("Player", "Error: Verse duration less than zero or hit next chapter during ", Level.INFO);
			        				 stopEverything();
			        				 playNextChapter();
    		        				 return;
    		        			 }
    		        			 if ( bHighlight )	{
    		        				 Player.version.mainView.highlightedWord = posnOfHighLightedVerse;
    		        				 // getValues fills the first nine entries. MTRANS_Y is the
    		        				 // vertical translation, which is negative once the text has
    		        				 // scrolled up.
    		        				 float[]	v = new float[12];
    		        				 Player.version.mainView.translate.getValues(v);

    		        				 int posnHighlight = Player.version.mainView.getPosnOfVerse(Player.playingVerse);
    		        				 if ( Player.bSkipHeadingsInHighlight )		{	// highlighting is ignoring headings, so add height of all headings up to highlighted verse
    		        	        		 int	headingHeight = Player.version.getWordFromCache(vInfo.firstWd, Player.playingVerse).y;
    		        				 		posnHighlight += headingHeight;
    		        				 }
    		        				 int posnStartOfNextVerse = Player.version.mainView.getPosnOfVerse(Player.playingVerse+1);
    		        				 // Outside split layout, the view scrolls only when the next
    		        				 // verse starts above the top of the view, or below the
    		        				 // visible bottom less the player bar (the latter only when
    		        				 // bSyncVerse is set). In split layout it always scrolls.
    		        				 if ( !BART.bSplitLayout && (   (BART.bSyncVerse && posnStartOfNextVerse > ((-(v[Matrix.MTRANS_Y]) + (Player.version.mainView.getHeight())) - BART.playerBar.getHeight()))/* bottom of screen*/  
	    		         				|| ( posnStartOfNextVerse < -v[Matrix.MTRANS_Y] )) )
    		         				 {
    		        					 float	xScroll = 0;
			        					 // Example: posnHighlight 900 with MTRANS_Y -300 gives
			        					 // yScroll -600.
			        					 float	yScroll = -posnHighlight - (int)(v[Matrix.MTRANS_Y]);	// scroll to make first word of highlighted verse the top verse on screen
			        					 Player.version.mainView.onAnimateMove(xScroll, yScroll, scrollSpeed);
    		        				 } else if ( BART.bSplitLayout )	{
    		        					 float	xScroll = 0;
			        					 float	yScroll = -posnHighlight - (int)(v[Matrix.MTRANS_Y]);	// scroll to make first word of highlighted verse the top verse on screen
			        					 Player.version.mainView.onAnimateMove(xScroll, yScroll, scrollSpeed);
    		        				 }
    		        				 if ( BART.bSplitLayout )	{	// highlight the same verse in the other window
	    		        				Version	otherVersion;
	    		        				if ( Player.version.mainView.bMainWindow )
	    		        					otherVersion = BART.mainViewLower.version;
	    		        				else 
	    		        					otherVersion = BART.mainView.version;
	    		        				// The verse is matched by its reference, because the two
	    		        				// versions can index verses differently. A negative result
	    		        				// means the other version lacks it, so nothing is
	    		        				// highlighted there.
	    		        				int	versInOtherVersion = otherVersion.getVerseFromRef(Player.playingVerseRef);
	    		        				if ( versInOtherVersion >= 0 )	{
				        			        vInfo = otherVersion.getVerseFromCache(versInOtherVersion);
				        					otherVersion.mainView.highlightedWord = vInfo.firstWd;
	    		        				}
			        				}
		        				 } else	{
		        					 BART.mainView.highlightedWord = -1;
			        				 if ( BART.bSplitLayout )
			        					 BART.mainViewLower.highlightedWord = -1;
		        				 }
   		        		 		 // A TimerTask cannot be scheduled twice, so each step needs a new
   		        		 		 // task and a new Timer.
   		        		 		 Player.updateDisplay = new CustomTimerTask();
       	        		 		 Player.timer = new Timer();
       	        		 		 Player.timer.schedule(Player.updateDisplay, duration);
         	        		 } else {	// no longer playing
        	        			 // Audio has ended on its own. In alternating mode the other
        	        			 // window takes over; otherwise the next chapter is tried.
        	        			 if ( BART.bPlayTwoWindowsAlternating && Player.bBothWindowsHaveAudio )	{
        	        				 playAlternateWindow();
        	        				 return;
        	        			 }
         	        			 playNextChapter();
         	        		 }
    			        	 BART.mainView.reDraw();
    			        	 if ( BART.bSplitLayout )
    			        		 BART.mainViewLower.reDraw();
                         }
    				});
                 }
             }).start();
	}
	
	/**
	 * Redraws both windows at once, because callers return without reaching the redraw at the end
	 * of run.
	 */
	void stopEverything()	{
 		 Player.stop();
		 BART.playerBar.setPlayerBtnToPlay();
		 BART.mainView.highlightedWord = -1;
		 BART.mainView.reDraw();
		 if ( BART.bSplitLayout )	{
			 BART.mainViewLower.highlightedWord = -1;
			 BART.mainViewLower.reDraw();
		 }
	}

	/**
	 * Clears the highlights and, when automatic continuation is on, starts the verse after the
	 * current one. With it off, only the play button is reset.
	 */
	void playNextChapter()	{
    	// just finished a verse but no more in playlist
    	Player.cancelTimer();		// cancel update display task if one is set
		BART.mainView.highlightedWord = -1;
		if ( BART.bSplitLayout )
			BART.mainViewLower.highlightedWord = -1;
		if ( BART.bPlayNextChapterAutomatically ) 	{ 
			Verse currentVerse = Player.version.getVerseFromCache(Player.playingVerse);
			int inx = Player.playingVerse+1;
			// Song books can have chapters without recordings, so verses are scanned forward to
			// the first one in a different book or chapter whose audio file exists.
			if ( Player.version.bSongBook )	{	
				// find next chapter that has audio
				for ( ; inx<Player.version.nbrVerses; inx++ )	{
					Verse nextVerse = Player.version.getVerseFromCache(inx);
					if ( currentVerse.bk != nextVerse.bk || currentVerse.ch != nextVerse.ch )	{
						File audioFile = Player.getAudioFile(Player.version, Player.version.book[nextVerse.bk-1], nextVerse.ch);
						if ( audioFile.exists() )	{
							Player.playVerse(Player.version, inx, nextVerse.firstWd);	// continue with next chapter
							return;
						} 
						// Moving currentVerse into the new chapter skips that chapter's remaining
						// verses without checking its file again.
						currentVerse = nextVerse;
					}
				}
			} else {
				// Other versions simply continue with the next verse index. Nothing happens after
				// the last verse.
				if ( inx < Player.version.nbrVerses )	{	// continue with next chapter
					Verse nextVerse = Player.version.getVerseFromCache(inx);
					BART.debug("Player", "Playing next verse " + Player.version.book[nextVerse.bk-1] + " " + (int) nextVerse.ch + ":" + (int) nextVerse.vs, Level.INFO);
					Player.playVerse(Player.version, inx, nextVerse.firstWd);	// continue with next chapter
				 }
			}
		}
		else
			BART.playerBar.setPlayerBtnToPlay();
	}
	
	/**
	 * Switches playback between the windows: playingVersion 1 is the main window and 2 is the
	 * lower one.
	 */
	void playAlternateWindow()	{
		 stopEverything();
		
		 if ( Player.playingVersion == 1 )  {	// play the version in the lower window
			 Player.playingVersion = 2;	
       		 Verse playingVerseInfo = BART.mainView.version.getVerseFromCache(Player.playingVerse);
       		 // The current verse is looked up in the other window's version by book name, chapter
       		 // and verse. If it is absent, playback stays stopped.
       		 int newVerse = BART.mainViewLower.version.getVerseFromRef(BART.mainView.version.book[playingVerseInfo.bk-1], playingVerseInfo.ch, playingVerseInfo.vs);
       		 if ( newVerse < 0 )
       			 return;
       		 // The version that began the alternation moves one verse ahead. Example: the starting
       		 // version plays verse 5, the other version plays verse 5, then the starting version
       		 // plays verse 6.
       		 if ( Player.startingVersion == BART.mainViewLower.version )
       			 newVerse++;
       		 Verse v = BART.mainViewLower.version.getVerseFromCache(newVerse);
       		 Player.playVerse(BART.mainViewLower.version, newVerse, v.firstWd);
		 }
		 else	{	// play the version in the main window
			 Player.playingVersion = 1;	
       		 Verse playingVerseInfo = BART.mainViewLower.version.getVerseFromCache(Player.playingVerse);
       		 int newVerse = BART.mainView.version.getVerseFromRef(BART.mainViewLower.version.book[playingVerseInfo.bk-1], playingVerseInfo.ch, playingVerseInfo.vs);
       		 if ( newVerse < 0 )
       			 return;
       		 if ( Player.startingVersion == BART.mainView.version )
       			 newVerse++;
       		 Verse v = BART.mainView.version.getVerseFromCache(newVerse);
       		 Player.playVerse(BART.mainView.version, newVerse, v.firstWd);
		 }
	}
	 
} // end CustomTimerTask class
