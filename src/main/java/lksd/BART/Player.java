/*
 * Plays recorded chapter audio for the verse or phrase chosen in a text view, and stops it when
 * that span ends. It also highlights the span, scrolls it into view, and lets the user record or
 * adjust where each verse starts. Static fields hold the shared player state: the media player,
 * the stop timer, the version being played, the verse index and the phrase list. playVerse finds
 * the chapter MP3, seeks to the span's start and starts playback, and schedules a Timer for the
 * span's length. If the file is missing or cannot be opened, downloadMP3 builds a download address
 * and asks the user. Each version's versePosnFile holds either one 4-byte start time per absolute
 * verse or, when bPhraseTiming is set, the phrase layout that convertPositionFile writes and
 * getChapterTimings reads.
 */
package lksd.BART;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, so the whole app shares one playback state. playVerse releases any
 * earlier MediaPlayer before creating the next one.
 */
public class Player {

    /**
     * Created anew on each playVerse call and runs updateDisplay once, after the playing time
     * computed there; cancelTimer cancels it and sets it back to null.
     */
    public static Timer timer;

    /**
     * One record of the binary phrase file: a verse number within the chapter, a word range, and
     * start and end positions in milliseconds. A negative lastWord, which convertPositionFile
     * writes for three-field lines, makes the phrase match any word of its verse.
     */
    public static class phraseTiming {
        public phraseTiming(int verse, int firstWord, int lastWord, int start, int end) {
            this.verse = verse;
            this.firstWord = firstWord;
            this.lastWord = lastWord;
            this.start = start;
            this.end = end;
        }

        int verse;
        int firstWord;
        int lastWord;
        int start;
        int end;
    }

    /**
     * Cache index of verse 1 of the chapter whose timings are loaded, computed as verse - vs + 1.
     * A phrase's verse number maps back to an index as firstVerseInChap + verse - 1. For example,
     * index 500 holding vs 7 gives 494, and a phrase in verse 9 then maps to 502.
     */
    static int firstVerseInChap;

    /**
     * Phrases of the current chapter in file order. getChapterTimings replaces this list on every
     * call, and leaves it empty when the file is too short or has no data for the chapter.
     */
    static ArrayList<phraseTiming> timing = new ArrayList<>();
    /**
     * Index into timing of the phrase now playing. Section and Back/Forw buttons step it and then
     * call playVerse with word -1, so the search in playVerse is skipped and this value is kept.
     */
    static int phraseInx = -1;
    /**
     * Cache index of the verse being played or timed; -1 tells doPlayer to pick a verse again.
     */
    static int playingVerse = -1;
    /**
     * Position in milliseconds where the current span ends within the MP3.
     */
    static int playUntil = -1;
    static String playingVerseRef = "";
    /**
     * 1 when the upper main view's version is playing and 2 when the lower view's version is.
     */
    static int playingVersion = 1;
    /**
     * Set only by startPlayingVerse when both split windows show different, non-book versions that
     * have per-verse audio without phrase timing. It is cleared again if the other version's file
     * is missing.
     */
    static boolean bBothWindowsHaveAudio;
    /**
     * The version that playback started in while alternating; doPlayer and playVerse return to it.
     */
    static Version startingVersion;
    /**
     * Version whose audio is playing; null until the first play, and doPlayer then takes it from
     * the visible views.
     */
    static Version version;
    /**
     * Chooses which of the two address schemes downloadMP3 uses for the HEB version.
     */
    static boolean bMyHebrew = true;
    /**
     * Passed as the last argument of onAnimateMove for every scroll this class starts.
     */
    static long scrollSpeed = 500;
    static boolean bSkipHeadingsInHighlight = false;
    static float playScrollIncrement = 5;

    /**
     * Decides whether playback alternates between the two split windows, then hands over to
     * playVerse.
     */
    public static void startPlayingVerse(Version version, int verse, int wd) {
        bBothWindowsHaveAudio = false;
        // Every condition must hold: split layout, the alternating option, both views and their
        // versions present, neither version a single book, and different version names. After
        // that, both versions must also have audio without phrase timing.
        if (BART.bSplitLayout && BART.bPlayTwoWindowsAlternating && BART.mainView != null && BART.mainView.version != null && !BART.mainView.version.bBook && BART.mainViewLower != null && BART.mainViewLower.version != null && !BART.mainViewLower.version.bBook && BART.mainView.version.version != BART.mainViewLower.version.version)
            if (BART.mainView.version.bVersionHasAudio && !BART.mainView.version.bPhraseTiming && BART.mainViewLower.version.bVersionHasAudio && !BART.mainViewLower.version.bPhraseTiming) {
                bBothWindowsHaveAudio = true;
                // When starting from the lower window, the word defaults to the first word of that
                // verse in the lower version's cache.
                if (version != BART.mainView.version)
                    wd = BART.mainViewLower.version.getVerseFromCache(verse).firstWd;
                startingVersion = version;
                playingVersion = (version == BART.mainView.version) ? 1 : 2;
            }
        playVerse(version, verse, wd);
    }

    /**
     * Resolves the verse and its chapter file, then computes the start and end times in the MP3.
     * It scrolls and highlights the verse, schedules the stop timer and starts playback. Every
     * failure path either clears bad timing or offers a download instead of playing.
     */
    public static void playVerse(Version version, int verse, int wd) {
        Player.version = version;

        // A negative verse means the verse at the top of the view. The matrix's Y translation is
        // the negative scroll offset, so its negation is a content position.
        if (verse < 0) {
            float[] floats = new float[12];
            version.mainView.translate.getValues(floats);
            verse = Player.version.mainView.getVsAtPosn(-(int) floats[Matrix.MTRANS_Y]);
        }
        Verse verseObj = Player.version.getVerseFromCache(verse);
        File mp3file = Player.getAudioFile(Player.version, Player.version.book[verseObj.bk - 1], verseObj.ch);
        // While alternating, when the other version has no file and automatic download is off,
        // playback stays in the starting version at the same book, chapter and verse.
        if (bBothWindowsHaveAudio && !mp3file.exists() && Player.version != startingVersion && !BART.bDownloadAlternateAudioIfNeeded){
            bBothWindowsHaveAudio = false;
            BART.msg("Version " + Player.version.version + " doesn't have audio downloaded. Double-click a verse to download.");
            verse = 1 + startingVersion.getVerseFromRef(Player.version.book[verseObj.bk - 1], verseObj.ch, verseObj.vs);
            Player.version = startingVersion;
            verseObj = Player.version.getVerseFromCache(verse);
            mp3file = Player.getAudioFile(Player.version, Player.version.book[verseObj.bk - 1], verseObj.ch);
        }
        if (mp3file.exists()) {
            Uri myUri = Uri.fromFile(mp3file);
            // The previous player is released before a new one is made. MediaPlayer.create returns
            // null when the file cannot be opened, and that sends control to the branch that
            // deletes the file and offers it for download again.
            if (myMediaPlayer != null) myMediaPlayer.release();
            myMediaPlayer = MediaPlayer.create(Player.version.mainView.getContext(), myUri);
            if (myMediaPlayer != null) {
                // The next verse supplies the end time in per-verse mode and the chapter-boundary
                // checks below.
                Verse nextVerseObj = Verse.getVerseFromCache(Player.version, (verse + 1));
                int nowPlying = 0;
                if (Player.version.bPhraseTiming){
                    // A non-negative word starts a fresh search. Callers that already set
                    // phraseInx pass -1 and reuse the loaded timings and index.
                    if (wd >= 0 || timing == null) {
                        firstVerseInChap = verse - verseObj.vs + 1;
                        getChapterTimings(Player.version.versePosnFile, verseObj.ch);
                        if (timing.size() > 0) {
                            phraseInx = 0;
                            int lastB4 = 0;
                            // Stops at the first phrase of the verse whose word range holds wd, or
                            // that covers the whole verse. lastB4 starts at entry 0 and moves only
                            // to a phrase whose verse is after the requested one and before
                            // lastB4's verse. For example, verses [3,4,5] with a request for verse
                            // 2 leave lastB4 at 0, so verse 3 plays.
                            for (; phraseInx < timing.size(); phraseInx++) {
                                if (    verseObj.vs == timing.get(phraseInx).verse
                                        && (   timing.get(phraseInx).lastWord < 0
                                            || wd >= timing.get(phraseInx).firstWord && wd <= timing.get(phraseInx).lastWord))
                                    break;
                                if (verseObj.vs < timing.get(phraseInx).verse && timing.get(phraseInx).verse < timing.get(lastB4).verse)
                                    lastB4 = phraseInx;
                            }
                            // No phrase matched, so play the lastB4 phrase, turning its chapter
                            // verse number back into a cache index.
                            if (phraseInx >= timing.size()) {
                                verse = firstVerseInChap + timing.get(lastB4).verse - 1;
                                verseObj = Player.version.getVerseFromCache(verse);
                                nextVerseObj = Verse.getVerseFromCache(Player.version, verse + 1);
                                phraseInx = lastB4;
                            }
                        }
                    }
                    // Play the phrase's own window; with no timings, play the whole file.
                    if (timing != null && timing.size() > 0) {
                        nowPlying = timing.get(phraseInx).start;
                        playUntil = timing.get(phraseInx).end;
                    } else {
                        nowPlying = 0;
                        playUntil = myMediaPlayer.getDuration();
                    }
                } else {
                    // Stored positions may be negative, so the absolute value is the start. A
                    // start beyond the file's length is cleared to 0 and nothing plays.
                    nowPlying = verseObj.mp3Posn >= 0 ? verseObj.mp3Posn : -verseObj.mp3Posn;
                    if (nowPlying < 0 || nowPlying > myMediaPlayer.getDuration()) {
                        BART.msg("Resetting erroneous verse timing");
                        clearVerse(Player.version, verse);
                        return;
                    }

                    // Per-verse mode ends where the next verse's recorded start is.
                    playUntil = nextVerseObj.mp3Posn;
                }
                myMediaPlayer.seekTo(nowPlying);
                // Checks the end time unless the next verse begins a chapter or has no time (0). A
                // negative end, an end before the start or an end past the file's length clears
                // the next verse's time and aborts playback.
                if (nextVerseObj.vs != 1 && playUntil != 0 && (playUntil < 0 || nowPlying > playUntil || playUntil > myMediaPlayer.getDuration())) {
                    BART.msg("Resetting erroneous verse timing");
                    clearVerse(Player.version, verse + 1);
                    return;
                }
                // Play to the end of the file when the end is unknown, when the next verse has vs
                // 0, or when the next verse is verse 1 and the current one is not vs 0.
                if (playUntil <= 0 || nextVerseObj.vs == 0 || nextVerseObj.vs == 1 && verseObj.vs != 0)
                    playUntil = myMediaPlayer.getDuration();
                // Converts media time to wall-clock time for the timer. For example, a 10000 ms
                // span at a factor of 1.25 gives an 8000 ms timer.
                int playTime = (int) ((playUntil - nowPlying) / BART.speed[BART.playerSpeed]);

                float[] floats = new float[12];
                Player.version.mainView.translate.getValues(floats);
                // Top of the verse, optionally moved down to its first word so headings above it
                // are skipped. nextPosn adds one line height past the start of the next verse, so
                // the whole verse has to fit.
                int posn = Player.version.mainView.getPosnOfVerse(verse);
                if (Player.bSkipHeadingsInHighlight) posn += Player.version.getWordFromCache(verseObj.firstWd , verse).y;
                int nextPosn = Player.version.mainView.getPosnOfVerse(verse + 1) + Player.version.mainView.totalLineHeight;
                // Scrolls only when verse syncing is on and the verse is not fully inside the
                // visible height minus the margin.
                if (BART.BARTActivity.bSyncVerse && (posn < -floats[Matrix.MTRANS_Y] || nextPosn > -floats[Matrix.MTRANS_Y] + Player.version.mainView.getHeight() - Player.version.mainView.marginTopBottom)) {
                    int firstVerse = Player.version.mainView.getVsAtPosn((int)-floats[Matrix.MTRANS_Y]);
                    BART.debug("playVerse", "scrolling from " + Player.version.getRefFromVerse(firstVerse) + " to " + Player.version.getRefFromVerse(verse), Level.INFO);
                    if (Math.abs(verse - firstVerse) > 100) { // if more than 100 verses difference, don't animate scroll
                        Player.version.mainView.tryGoToRef(Player.version.book[verseObj.bk - 1], verseObj.ch, verseObj.vs);
                    } else {
                        float toPosn;
                        // Lays out every verse between the top verse and the target; going
                        // backwards it stops at verse - 2, or at 0. Layout can move positions, so
                        // the top verse's position is read before and after, and the difference is
                        // the shift.
                        if (verse != firstVerse) {
                            float oldFirstPosn = Player.version.mainView.getPosnOfVerse(firstVerse);
                            int increment = verse > firstVerse ? 1 : -1;
                            int final1 = verse > firstVerse ? verse : (verse >= 2 ? verse - 2 : 0);
                            for (int v = firstVerse; v != final1; v += increment)
                                Player.version.mainView.getVerseWordPosns(v, 0);

                            int firstPosn = Player.version.mainView.getPosnOfVerse(firstVerse);
                            int versePosn = Player.version.mainView.getPosnOfVerse(verse);
                            // how far the top verse moved once the verses in between were laid out
                            float shift = firstPosn - oldFirstPosn;
                            toPosn = -floats[Matrix.MTRANS_Y] - versePosn + shift;
                            // Limits the animated distance to 1000. For a distance of 2500, the
                            // matrix jumps to 1000 short of the target and only 1000 is animated.
                            if (Math.abs(toPosn) > 1000){
                                if (toPosn > 0){
                                    floats[Matrix.MTRANS_Y] = -versePosn - 1000;
                                    toPosn = 1000;
                                }
                                else {
                                    floats[Matrix.MTRANS_Y] = -versePosn + 1000;
                                    toPosn = -1000;
                                }
                            }
                            else {
                                // Moves the view by the layout shift so the verse that was on top
                                // stays where it was on screen.
                                floats[Matrix.MTRANS_Y] -= shift;
                            }
                            Player.version.mainView.translate.setValues(floats);
                        } else
                            toPosn = -posn - (int) floats[Matrix.MTRANS_Y];
                        Player.version.mainView.onAnimateMove(0, toPosn, scrollSpeed);
                    }
                }
                // The timer task fires after playTime, which ends the span on the wall clock, not
                // at a media position.
                updateDisplay = new CustomTimerTask();
                timer = new Timer();
                timer.schedule(updateDisplay, playTime);
                BART.BARTActivity.playerHighlightMode = "verse";
                Player.version.mainView.highlightedWord = verseObj.firstWd;
                playingVerse = verse;
                playingVerseRef = Player.version.getRefFromVerse(verse);
                // The view's own timer is cancelled before the redraw that shows the new
                // highlight.
                if (Player.version.mainView.timer != null) {
                    Player.version.mainView.timer.cancel();
                    Player.version.mainView.timer = null;
                }
                Player.version.mainView.reDraw();
                // In split layout, the other window highlights the same reference, looked up by
                // its reference string in that window's version.
                if (BART.bSplitLayout) {
                    Version v = Player.version.mainView.bMainWindow ? BART.mainViewLower.version : BART.mainView.version;
                    verseObj = v.getVerseFromCache(v.getVerseFromRef(playingVerseRef));
                    v.mainView.highlightedWord = verseObj.firstWd;
                }
                // PlaybackParams exists only from API 23. setSpeed is called only there, so older
                // devices play at normal speed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setSpeed();
                }
                if (BART.bKeepAwakeWhilePlaying) BART.mainView.setKeepScreenOn(true);
                myMediaPlayer.start();
                BART.playerBar.setPlayerBtnToStop();
            } else {
                mp3file.delete();
                Player.downloadMP3(Player.version, verseObj, mp3file, verse);
            }
        } else {
            Player.downloadMP3(Player.version, verseObj, mp3file, verse);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static void setSpeed() {
        PlaybackParams myPlayBackParams = new PlaybackParams();
        myPlayBackParams.setSpeed(BART.speed[BART.playerSpeed]);
        myMediaPlayer.setPlaybackParams(myPlayBackParams);
    }

    /**
     * Builds "<audio name lowercased>Sound/<Name>NNN.mp3", where Name is the book with its first
     * letter uppercased (or the uppercased audio name for single-book versions). NNN is the
     * chapter padded to three digits through 1000 + ch, so chapter 7 gives "1007" and then "007".
     * The method tries the audio root, then findAudioFile with an uppercased folder, then the
     * shared folder. The returned file may not exist, so callers check exists().
     */
    static File getAudioFile(Version v, String bookName, int ch) {
        String audioName = BART.getAudioVersion(v.version);
        String fpath = audioName.toLowerCase() + "Sound/" + (v.bBook ? audioName.toUpperCase() : bookName.substring(0, 1).toUpperCase() + bookName.substring(1)) + ("" + (1000 + ch)).substring(1) + ".mp3";
        File mp3file = new File(BART.audioFileRoot, fpath);
        if (!mp3file.exists()) {
            mp3file = findAudioFile(audioName.toUpperCase()+"Sound/" + fpath.replaceAll("^[^/]*/", ""));
        }
        if (mp3file == null || !mp3file.exists()) {
            File shareFolder = new File(Environment.getExternalStorageDirectory(), "bstfolder/BstSharedFolder/" + BART.BARTActivity.rootFolderName);
            mp3file = new File(shareFolder, fpath);
        }
        return mp3file;
    }

    /**
     * Builds two addresses for the version: one for the chapter file and one for the whole book,
     * which uses "~" where the chapter number goes. It then shows a Yes/No/Book dialog. When no
     * chapter address is built, as for MSN with a book of 39 or below, no dialog appears.
     */
    private static void downloadMP3(Version v, final Verse verse, File mp3file, final int curVs) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(BART.BARTActivity);
        String url = "", urlChap = "";
        final short bk = verse.bk;
        final short ch = verse.ch;
        BART.debug("Downloading audio file for " + mp3file.getName());
        // Zero-padded forms of the numbers. Book 5 and chapter 7 give bookStr "05", ch2 "07" and
        // ch3 "007".
        String bookStr = (bk < 10 ? "0" : "") + bk;
        String ch2 = ("" + (100 + ch)).substring(1);
        String ch3 = ("" + (1000 + ch)).substring(1);
        String bookName = v.book[bk - 1];

        if ("HEB".equals(v.version)) {
            if (bMyHebrew){
                String lbk = getLongBook(bookName);
                url = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/HEB/" + lbk.replaceAll(" ", "") + "/" + bookName + ch3 + ".mp3";
                urlChap = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/HEB/" + lbk.replaceAll(" ", "") + "/" + bookName + "~.mp3";
            }
            else {
                // This table is indexed by bk itself, not bk - 1, and entry 0 is empty.
                String[] fileName = {"","01","02","03","04","05","06","07","29","08a","08b","09a","09b","25a","25b","35a","35b",
                        "33","27","26","28","31","30","10","11","32","12","34","13","14","15","16","17","18","19","20","21","22","23","24"};
                // For book 19, chapters from 100 on become a letter plus the last digit. Chapter
                // 119 gives n = 1, so "b9". Letters reach "f", which covers up to chapter 159.
                if (bk == (short) 19 && ch >= 100) {
                    int n = (ch - 100) / 10;
                    ch2 = "abcdef".substring(n, n + 1) + ch % 10;
                }
                url = "http" + BART.secure + "://www.mechon-mamre.org/mp3/t" + fileName[bk] + ch2 + ".mp3";
                urlChap = "http" + BART.secure + "://www.mechon-mamre.org/mp3/t" + fileName[bk] + "~.mp3";
            }

        } else if ("GNT".equals(v.version)) {
            String lbk = getLongBook(bookName);
            url = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/GNT/" + lbk.replaceAll(" ", "") + "/" + bookName + ch3 + ".mp3";
            urlChap = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/GNT/" + lbk.replaceAll(" ", "") + "/" + bookName + "~.mp3";
        } else if ("KSE".equals(v.version)) {
            url = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/KSU/KSU" + ch3 + ".mp3";
            urlChap = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/KSU/KSU~.mp3";
            bookName = "KSU";
        } else if ("KSF".equals(v.version)) {
            url = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/KSS/KSS" + ch3 + ".mp3";
            urlChap = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/KSS/KSS~.mp3";
            bookName = "KSS";
        } else if ("PNJ".equals(v.version)) {
            String lbk = BARTData.longBookNameNor[bk - 1].toLowerCase();
            url = "http" + BART.secure + "://www.wordpocket.com/audio_files/pa/" + bookStr + "_" + lbk + "/Bible_pa_" + bookStr + "_" + lbk + "_" + ch2 + ".mp3";
            urlChap = "http" + BART.secure + "://www.wordpocket.com/audio_files/pa/" + bookStr + "_" + lbk + "/Bible_pa_" + bookStr + "_" + lbk + "_~.mp3";
        } else if ("URD".equals(v.version) || "UWG".equals(v.version)) {
            if (BART.bAltAudio) {
                // Comma-separated "Book ch" pairs with no audio, filled in here only when the
                // version has none yet.
                if (v.altUrduAudioDontDownload == null)
                    v.altUrduAudioDontDownload = "Exo 3,Exo 16,Exo 20,Deu 18,Jos 5,2Ki 2,2Ki 9,2Ki 11,2Ch 1,2Ch 2,Ezr 8,Psa 66,Psa 67,Psa 68,Pro 4,Isa 11,Jhn 8,Act 5,1Jn 3";
                // Wrapping both sides in commas matches whole entries only, so "Exo 3" does not
                // match chapter 30.
                if (("," + v.altUrduAudioDontDownload + ",").contains("," + bookName + " " + ch + ",")) {
                    BART.alert("Play Audio", "Audio is not yet available for this chapter. We trust that it will be soon. Please check periodically for updates to the URD version.");
                    return;
                }
                String[] fileName = {"Genesis", "Exodus", "Leviticus", "Numbers",
                        "Deuteronomy", "Joshua", "Judges", "Ruth", "I_Samuel", "II_Samuel",
                        "I_Kings", "II_Kings", "I_Chronicles", "II_Chronicles", "Ezra", "Nehemiah", "Esther",
                        "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song_of_Solomon",
                        "Isaiah", "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea",
                        "Joel", "Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi",
                        "Mathew", "Mark", "Luke", "John", "Acts", "Romans", "I_Corinthians", "II_Corinthians", "Galatians", "Ephesians",
                        "Philippians", "Colossians", "I_Thessalonians", "II_Thessalonians", "I_Timothy", "II_Timothy", "Titus", "Philemon",
                        "Hebrews", "James", "I_Peter", "II_Peter", "I_John", "II_John", "III_John", "Jude", "Revelation"};
                url = "https://www.gbcpakistan.org/mp3/urdu_bible/" + fileName[bk - 1] + ch + ".mp3";
                urlChap = "https://www.gbcpakistan.org/mp3/urdu_bible/" + fileName[bk - 1] + "~.mp3";
            } else {
                // This source has New Testament books only. Books 1 to 39 alert and return without
                // a dialog.
                if (bk <= 39) {
                    BART.alert("Play Audio", "Audio is not available for the Urdu Old Testament");
                    return;
                }
                String[] fileName = {"Genesis", "Exodus", "Leviticus", "Numbers",
                        "Deuteronomy", "Joshua", "Judges", "Ruth", "1Samuel", "2Samuel",
                        "1Kings", "2Kings", "1Chronicles", "2Chronicles", "Ezra", "Nehemiah", "Esther",
                        "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song_of_Songs",
                        "Isaiah", "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea",
                        "Joel", "Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi",
                        "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1Corinthians", "2Corinthians", "Galatians", "Ephesians",
                        "Philippians", "Colossians", "1Thess", "2Thess", "1Timothy", "2Timothy", "Titus", "Philemon",
                        "Hebrews", "James", "1Peter", "2Peter", "1John", "2John", "3John", "Jude", "Revelation"};
                // New Testament book number padded to two digits. Book 40 gives "01".
                String bkStr = "" + (bk - 39 < 10 ? "0" : "") + (bk - 39);
                // The 12-underscore string, cut at the name's length, pads the name to 12
                // characters; "Mark" gets 8 underscores. Names longer than 12 would throw, but
                // only names of books above 39 are reachable here, and the longest is 12.
                url = "http" + BART.secure + "://cloud.faithcomesbyhearing.com/mp3audiobibles2/URDPAKN2DA/B" + bkStr + "___" + ch2 + "_" + fileName[bk - 1] + "____________".substring(fileName[bk - 1].length()) + "URDPAKN2DA.mp3";
                urlChap = "http" + BART.secure + "://cloud.faithcomesbyhearing.com/mp3audiobibles2/URDPAKN2DA/B" + bkStr + "___~_" + fileName[bk - 1] + "____________".substring(fileName[bk - 1].length()) + "URDPAKN2DA.mp3";
            }
        } else if ("MSN".equals(v.version)) {
            if (bk > 39) {
                String[] fileName = {"Genesis", "Exodus", "Leviticus", "Numbers",
                        "Deuteronomy", "Joshua", "Judges", "Ruth", "1Samuel", "2Samuel",
                        "1Kings", "2Kings", "1Chronicles", "2Chronicles", "Ezra", "Nehemiah", "Esther",
                        "Job", "Psalms", "Proverbs", "Ecclesiastes", "Song_of_Songs",
                        "Isaiah", "Jeremiah", "Lamentations", "Ezekiel", "Daniel", "Hosea",
                        "Joel", "Amos", "Obadiah", "Jonah", "Micah", "Nahum", "Habakkuk", "Zephaniah", "Haggai", "Zechariah", "Malachi",
                        "Matthew", "Mark", "Luke", "John", "Acts", "Romans", "1Corinthians", "2Corinthians", "Galatians", "Ephesians",
                        "Philippians", "Colossians", "1Thess", "2Thess", "1Timothy", "2Timothy", "Titus", "Philemon",
                        "Hebrews", "James", "1Peter", "2Peter", "1John", "2John", "3John", "Jude", "Revelation"};
                // Same numbering and 12-character padding as the branch above, with the same limit
                // on name length.
                String bkStr = "" + (bk - 39 < 10 ? "0" : "") + (bk - 39);
                url = "http" + BART.secure + "://cloud.faithcomesbyhearing.com/mp3audiobibles2/SNDPAKN2DA/B" + bkStr + "___" + ch2 + "_" + fileName[bk - 1] + "____________".substring(fileName[bk - 1].length()) + "SNDPAKN2DA.mp3";
                urlChap = "http" + BART.secure + "://cloud.faithcomesbyhearing.com/mp3audiobibles2/SNDPAKN2DA/B" + bkStr + "___~_" + fileName[bk - 1] + "____________".substring(fileName[bk - 1].length()) + "SNDPAKN2DA.mp3";
            }
        } else if ("HIN".equals(v.version) || "HIT".equals(v.version)) {
            // Book 40 uses its short name while other books use the long name; New Testament books
            // use a different path segment.
            String lbk = (bk != 40 ? BARTData.longBookNameNor[bk - 1] : BARTData.bookNor[bk - 1]).toLowerCase();
            url = "http" + BART.secure + "://www.wordpocket.com/audio_" + (bk < 40 ? "files" : "lists") + "/in/" + bookStr + "_" + lbk + "/Bible_in_" + bookStr + "_" + lbk + "_" + ch2 + ".mp3";
            urlChap = "http" + BART.secure + "://www.wordpocket.com/audio_" + (bk < 40 ? "files" : "lists") + "/in/" + bookStr + "_" + lbk + "/Bible_in_" + bookStr + "_" + lbk + "_~.mp3";
        } else {
            String lbk = getLongBook(bookName).replaceAll(" ", "");
            // A version's own soundFilesURL, when it is not empty, replaces the default base
            // address.
            if (!"".equals(v.soundFilesURL)) {
                url = v.soundFilesURL + lbk + "/" + bookName + ch3 + ".mp3";
                urlChap = v.soundFilesURL + lbk + "/" + bookName + "~.mp3";
            } else {
                url = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/" + v.version + "/" + lbk + "/" + bookName + ch3 + ".mp3";
                urlChap = "http" + BART.secure + "://audiofiles.example/BART/SoundFiles/" + v.version + "/" + lbk + "/" + bookName + "~.mp3";
            }
        }

        // Nothing is offered when no branch produced an address.
        if (!"".equals(url)) {

            // Setting Dialog Title
            builder.setTitle("Audio file " + mp3file.getName() + " was not found.");

            // Setting Dialog Message
            builder.setMessage("Would you like to download the audio file?");

            // On pressing YES button
            final String sbFinal = bookName;
            final String urlFinal = url;
            // Copies the version's fields into a new DownloadFile and starts it with the address,
            // a relative target path, a label and the type "mp3". It also passes the verse to play
            // once the download is done.
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String audioVersion = BART.getAudioVersion(v.version);
                    DownloadFile dldr = new DownloadFile();
                    dldr.versionName = v.version;
                    dldr.versionRoot = v.versionRoot;
                    dldr.bBook = v.bBook;
                    dldr.bNewVerseFormat = v.bNewVerseFormat;
                    dldr.version = v;
                    dldr.altUrduAudioDontDownload = v.altUrduAudioDontDownload;
                    dldr.bookToChap = v.bookToChap;
                    dldr.chapToVerse = v.chapToVerse;
                    dldr.execute(urlFinal, audioVersion + "Sound/" + sbFinal + (""+(1000+ch)).substring(1) + ".mp3", audioVersion+(v.bBook ? "" : " " + sbFinal) + " " + ch, "mp3");
                    dldr.verseToStartPlaying = curVs;
                    dialog.dismiss();
                }
            });
            // on pressing NO button
            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    BART.msg("MP3 file " + mp3file.getName() + " not found");
                }
            });
            final String urlChapFinal = urlChap;
            // Requests the whole book, with type "mp3Chap <book>", into the version's Sound
            // folder.
            builder.setNeutralButton("Book of " + bookName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String audioVersion = BART.getAudioVersion(v.version);
                        DownloadFile dldr = new DownloadFile();
                        dldr.versionName = v.version;
                        dldr.versionRoot = v.versionRoot;
                        dldr.bBook = v.bBook;
                        dldr.bNewVerseFormat = v.bNewVerseFormat;
                        dldr.version = v;
                        dldr.altUrduAudioDontDownload = v.altUrduAudioDontDownload;
                        dldr.bookToChap = v.bookToChap;
                        dldr.chapToVerse = v.chapToVerse;
                        dldr.execute(urlChapFinal, audioVersion + "Sound/" + sbFinal, audioVersion + (v.bBook ? "" : " " + sbFinal), "mp3Chap " + bk);
                    dldr.verseToStartPlaying = curVs;
                        dialog.dismiss();
                }
            });

            // Showing Alert Message
            AlertDialog dialog = builder.create();
            // Buttons exist only once the dialog has been shown, so the layout changes below must
            // come after show().
            dialog.show();

            // Stretches the button bar to full width and weights the Yes, Book and No buttons
            // 3:2:3.
            LinearLayout.LayoutParams buttonBarLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonBarLL.weight = 1;
            buttonBarLL.gravity = Gravity.RIGHT;
            Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            LinearLayout linearLayout = (LinearLayout) posButton.getParent();
            linearLayout.setLayoutParams(buttonBarLL);

            LinearLayout.LayoutParams posButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            posButtonLL.weight = 3;
            posButtonLL.gravity = Gravity.RIGHT;
            posButton.setLayoutParams(posButtonLL);

            LinearLayout.LayoutParams neuButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            neuButtonLL.weight = 2;
            neuButtonLL.gravity = Gravity.RIGHT;
            Button neuButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neuButton.setLayoutParams(neuButtonLL);

            LinearLayout.LayoutParams negButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            negButtonLL.weight = 3;
            negButtonLL.gravity = Gravity.RIGHT;
            Button negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negButton.setLayoutParams(negButtonLL);

        }
    }

    /**
     * Linear search of the first 66 short names. It returns "" when none matches, which leaves an
     * empty path segment in the addresses built from it.
     */
    public static String getLongBook(String bookName) {
        for (int i = 0; i < 66; ++i) if (bookName.equals(BARTData.bookNor[i])) return BARTData.longBookNameNor[i];
        return "";
    }

    /**
     * Stops playback, or only the timer if no player exists. It clears the highlight in both
     * windows and lets the screen turn off again.
     */
    public static void stopVerse() {
        BART.debug("Stopping verse");
        BART.mainView.setKeepScreenOn(false);
        if (myMediaPlayer != null) {
            Player.stop();
        } else {
            BART.msg("myMediaPlayer is null");
            cancelTimer();
        }
        BART.playerBar.setPlayerBtnToPlay();
        BART.mainView.highlightedWord = -1;
        BART.mainView.reDraw();
        if (BART.bSplitLayout) {
            BART.mainViewLower.highlightedWord = -1;
            BART.mainViewLower.reDraw();
        }
        BART.debug("Stopped verse");
    }

    static MediaPlayer myMediaPlayer;

    /**
     * The timer is cancelled first so its task cannot fire against a released player. The field is
     * nulled before release, so other code sees null rather than a dead player.
     */
    public static void stop() {
        cancelTimer();
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
            MediaPlayer mp = myMediaPlayer;
            myMediaPlayer = null;
            mp.release();

        }
    }

    /**
     * Cancels the timer, drops cancelled tasks and nulls the field; does nothing when no timer
     * exists.
     */
    public static void cancelTimer() {
        if (timer != null) {
            if (timer == null) return;
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Absolute verse number in the canonical numbering: the first verse of the absolute chapter,
     * plus vs - 1. It is the record index into versePosnFile, where each record takes 4 bytes.
     */
    public static int getAbsVerse(Version v, int verseInx) {
        Verse verse = v.getVerseFromCache(verseInx);
        return BARTData.absChapToVerse[
                BARTData.absBookToChap[
                        BARTData.getAbsBookNameInx(
                                v.book[verse.bk - 1])] + verse.ch - 1] + verse.vs - 1;
    }

    /**
     * Same calculation from book, chapter and verse. Single-book versions use getVerseFromRef
     * instead. Any exception is reported and the method returns 0.
     */
    public static int getAbsVerse(Version v, int bk, int ch, int vs) {
        try {
            if (v.bBook) {
                return v.getVerseFromRef(v.version, ch, vs);
            } else
                return BARTData.absChapToVerse[
                        BARTData.absBookToChap[
                                BARTData.getAbsBookNameInx(v.book[bk - 1])] + ch - 1] + vs - 1;
        } catch (Exception e) {
            BART.debug("Failure to getAbsVerse(" + bk + ", " + ch + ", " + vs + ")" +
                    " " + e.getMessage());
            BART.msg("Failure to getAbsVerse(" + bk + ", " + ch + ", " + vs + ")" +
                    " " + e.getMessage());
        }
        return 0;
    }

    /**
     * Dispatches a player bar button by its text prefix. Any exception is logged and swallowed, so
     * a failed action leaves state as it was at the failure.
     */
    public static void doPlayer(final String buttonText) {
        try {
            // On first use, picks the main view's version, or the lower one in split layout if the
            // main version has no audio.
            if (version == null) {
                playingVerse = -1;
                version = BART.mainView.version;
                if (BART.bSplitLayout && !version.bVersionHasAudio) version = BART.mainViewLower.version;
            }
            if (!version.bVersionHasAudio) return;
            if (playingVerse < 0) playingVerse = Player.version.getVerseFromRef();
            // Play and Stop toggle. Starting always restarts from the top visible verse of the
            // last-touched window, because playingVerse is reset to -1.
            if (buttonText.equals("Play") || buttonText.startsWith("Stop")) {
                if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                    Player.stopVerse();
                } else {
                    playingVerse = -1;
                    Version v = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower.version : BART.mainView.version;
                    if (v.bVersionHasAudio) version = v;
                    startPlayingVerse(version, playingVerse, 0);
                }
            } else if (buttonText.startsWith("Set Timing")) {
                if (myMediaPlayer != null && myMediaPlayer.isPlaying() && BART.bSettingPositions) {
                    if (version.bPhraseTiming) {
                        BART.msg("Timing " + myMediaPlayer.getCurrentPosition());
                    } else {
                        int nowPlaying = myMediaPlayer.getCurrentPosition();
                        nowPlaying = nowPlaying >= 250 ? nowPlaying - 250 : nowPlaying;
                        ++playingVerse;
                        playingVerseRef = version.getRefFromVerse(playingVerse);
                        Verse verseObj = version.getVerseFromCache(playingVerse);
                        if (verseObj.range > 0) verseObj = version.getVerseFromCache(++playingVerse);
                        if (verseObj.vs != 1) {
                            verseObj.mp3Posn = nowPlaying;
                            version.mainView.reDraw();
                            try {
                                // Persists the start at record 4 * absolute verse of the per-verse
                                // timing file.
                                version.versePosnFile.seek(4 * getAbsVerse(version, playingVerse));
                                version.versePosnFile.writeInt(nowPlaying);
                            } catch (IOException e) {
                                BART.msg("Failure to write position " + e.getMessage());
                            }
                            version.mainView.highlightedWord = verseObj.firstWd;
                            float[] floats = new float[12];
                            version.mainView.translate.getValues(floats);
                            int posn = bSkipHeadingsInHighlight ? version.getWordFromCache(verseObj.firstWd, playingVerse).y : 0;
                            posn = version.mainView.getPosnOfVerse(playingVerse) + posn;
                            int nextPosn = version.mainView.getPosnOfVerse(playingVerse + 1);
                            // If the next verse starts below the visible area, which excludes the
                            // navigation bar, player bar and margin, scroll so the newly timed
                            // verse is at the top.
                            if (BART.BARTActivity.bSyncVerse && -floats[Matrix.MTRANS_Y] + version.mainView.getHeight() - BART.navigationBar.getHeight() - BART.playerBar.getHeight() - version.mainView.marginTopBottom < nextPosn) {
                                float toPosn = -posn - (int) floats[Matrix.MTRANS_Y];
                                version.mainView.onAnimateMove(0, toPosn, scrollSpeed);
                                return;
                            } else
                                version.mainView.reDraw();
                        }
                    }
                }
            } else if (buttonText.startsWith("Prev Section") || buttonText.startsWith("Prev Phrase") || buttonText.startsWith("Next Phrase") || buttonText.startsWith("Next Section")) {
                // If playing, stop first. When alternating and the other version is current,
                // return to the starting version at the same reference.
                if (myMediaPlayer != null && myMediaPlayer.isPlaying()) {
                    BART.debug("Stopping verse");
                    if (myMediaPlayer != null) {
                        Player.stop();
                    } else {
                        BART.msg("myMediaPlayer is null");
                        cancelTimer();
                    }
                    version.mainView.highlightedWord = -1;
                    BART.playerBar.setPlayerBtnToPlay();
                    version.mainView.reDraw();
                    BART.debug("Stopped verse");
                    if (bBothWindowsHaveAudio && startingVersion != version) {
                        Verse verseObj = version.getVerseFromCache(playingVerse);
                        playingVersion = startingVersion == BART.mainView.version ? 1 : 2;
                        version = startingVersion;
                        playingVerse = startingVersion.getVerseFromRef(startingVersion.book[verseObj.bk - 1], verseObj.ch, verseObj.vs);
                    }
                } else {
                    // If not playing, start from the verse at the top of the last-touched window,
                    // adjusted by extraOfst.
                    Version v = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower.version : BART.mainView.version;
                    if (v.bVersionHasAudio) version = v;
                    float[] floats = new float[12];
                    version.mainView.translate.getValues(floats);
                    playingVerse = version.mainView.getVsAtPosn((int)-floats[Matrix.MTRANS_Y]+version.mainView.extraOfst);
                }
                if (buttonText.startsWith("Next Phrase")) {
                    ++playingVerse;
                    // Phrase steps wrap around at both ends of the version's verses.
                    if (playingVerse >= version.nbrVerses) playingVerse = 0;
                    playingVerseRef = version.getRefFromVerse(playingVerse);
                } else if (buttonText.startsWith("Prev Phrase")) {
                    --playingVerse;
                    if (playingVerse < 0) playingVerse = version.nbrVerses - 1;
                    playingVerseRef = version.getRefFromVerse(playingVerse);
                } else if (buttonText.startsWith("Next Section")) {
                    // In phrase mode, a section step is one phrase. It does nothing at the last
                    // phrase and plays with word -1 so phraseInx is kept.
                    if (version.bPhraseTiming) {
                        if (phraseInx >= timing.size() - 1) return;
                        ++phraseInx;
                        playVerse(version, firstVerseInChap + timing.get(phraseInx).verse -1, -1);
                        return;
                    }
                    // Scans forward, wrapping, for verse 1 or a verse whose first word carries a
                    // heading. Each verse is laid out first so its heading words exist. The scan
                    // stops with a message if it returns to the start.
                    int startingVerse = playingVerse++;
                    while (true) {
                        if (playingVerse >= version.nbrVerses) playingVerse = 0;
                        Verse verseObj = version.getVerseFromCache(playingVerse);
                        if (verseObj.vs == 1) break;
                        version.mainView.getVerseWordPosns(playingVerse, 0);
                        Word wordObj = version.getWordFromCache(verseObj.firstWd, playingVerse);
                        if (wordObj.hdrWords != null && wordObj.hdrWords.length > 0 && wordObj.hasHeading()) break;
                        ++playingVerse;
                        if (playingVerse == startingVerse) {
                            BART.msg("Couldn't find next section");
                            break;
                        }
                    }
                    playingVerseRef = version.getRefFromVerse(playingVerse);
                } else if (buttonText.startsWith("Prev Section")) {
                    if (version.bPhraseTiming) {
                        if (phraseInx <= 0) return;
                        --phraseInx;
                        stopVerse();
                        playVerse(version, firstVerseInChap + timing.get(phraseInx).verse -1, -1);
                        return;
                    }
                    // Backward version of the same scan, wrapping from index 0 to the last verse.
                    int startingVerse = playingVerse--;
                    while (true) {
                        if (playingVerse < 0) playingVerse = version.nbrVerses - 1;
                        Verse verseObj = version.getVerseFromCache(playingVerse);
                        if (verseObj.vs == 1) break;
                        version.mainView.getVerseWordPosns(playingVerse, 0);
                        Word wordObj = version.getWordFromCache(verseObj.firstWd, playingVerse);
                        if (wordObj.hdrWords != null && wordObj.hdrWords.length > 0 && wordObj.hasHeading()) break;
                        --playingVerse;
                        if (playingVerse == startingVerse) {
                            BART.msg("Couldn't find previous section");
                            break;
                        }
                    }
                    playingVerseRef = version.getRefFromVerse(playingVerse);
                }
                playVerse(version, playingVerse, 0);
            } else if (buttonText.startsWith("Back ") || buttonText.startsWith("Forw ")) {
                // In phrase mode these buttons step one phrase and replay; the time-nudge options
                // below apply only to per-verse timing.
                if (version.bPhraseTiming) {
                    if (buttonText.startsWith("Forw ")) {
                        if (phraseInx >= timing.size() - 1) return;
                        ++phraseInx;
                    } else {
                        if (phraseInx <= 0) return;
                        --phraseInx;
                    }
                    Player.stopVerse();
                    playVerse(version, firstVerseInChap + timing.get(phraseInx).verse -1, -1);
                }
                else {
                    if (myMediaPlayer == null || !myMediaPlayer.isPlaying()) {
                        Version v = (BART.bSplitLayout && !BART.bLastTouchedMain) ? BART.mainViewLower.version : BART.mainView.version;
                        if (v.bVersionHasAudio) version = v;
                        float[] floats = new float[12];
                        version.mainView.translate.getValues(floats);
                        playingVerse = version.mainView.getVsAtPosn((int)-floats[Matrix.MTRANS_Y]+version.mainView.extraOfst);
                    }
                    if (playingVerse < 0) return;
                    Verse verseObj = version.getVerseFromCache(playingVerse);
                    // Moves the verse's stored start by the amount named in the button and
                    // persists it. A start of 5000 with "Forw 50ms" becomes 5050.
                    if (buttonText.startsWith("Back 250ms")) verseObj.mp3Posn -= 250;
                    else if (buttonText.startsWith("Forw 250ms")) verseObj.mp3Posn += 250;
                    else if (buttonText.startsWith("Back 50ms")) verseObj.mp3Posn -= 50;
                    else if (buttonText.startsWith("Forw 50ms")) verseObj.mp3Posn += 50;
                    try {
                        version.versePosnFile.seek(4 * getAbsVerse(version, playingVerse));
                        version.versePosnFile.writeInt(verseObj.mp3Posn);
                    } catch (IOException e) {
                        BART.msg("Failure to write position " + e.getMessage());
                    }
                }
            } else if (buttonText.startsWith("Clear")) {
                // Clearing applies only to per-verse timing; phrase timings are never cleared
                // here.
                if (!version.bPhraseTiming) {
                    clearVerse(version, playingVerse);
                }
            } else if (buttonText.startsWith("Upload")) {
                UploadFile UpLdr = new UploadFile();
                // Sends the version's per-verse timing file with the tag "timing".
                UpLdr.execute(new String[]{version.versionRoot.getAbsolutePath() + "/" + version.version + ".versePosn.bin", "timing"});
            }
        }
        catch (Exception e){
            Log.e("BART Player doPlayer", "Exception: " + e);
        }
    } // end doPlayer()

    /**
     * Resets a verse's start to 0 in memory and in the file. playVerse treats a 0 end time as
     * unknown and plays to the end of the file.
     */
    static void clearVerse(Version v, int vsInx) {
        Verse verseObj = v.getVerseFromCache(vsInx);
        verseObj.mp3Posn = 0;
        v.mainView.reDraw();
        try {
            v.versePosnFile.seek(4 * getAbsVerse(v, vsInx));
            v.versePosnFile.writeInt(verseObj.mp3Posn);
        } catch (IOException e) {
            BART.msg("Failure to write position " + e.getMessage());
        }
    }

    static TimerTask updateDisplay;

    /**
     * Search order: the primary storage root folder, the app's Android/data folder, each secondary
     * storage root, then the shared folder under primary storage. It returns the first folder that
     * exists, or null.
     */
    public static File findAudioFolder(String folderName) {
        Environment.getExternalStorageState();
        BART.debug(BART.class.getName(), "Searching Primary Storage " + System.getenv("EXTERNAL_STORAGE") + " for " + folderName, Level.INFO);
        File folder = new File(System.getenv("EXTERNAL_STORAGE"), BART.BARTActivity.rootFolderName + "/" + folderName);
        if (folder.exists()) return folder;
        folder = new File(System.getenv("EXTERNAL_STORAGE"), "Android/data/" + BART.BARTActivity.getPackageName() + "/" + folderName);
        if (folder.exists()) return folder;
        for (String focalVersion : BART.secStgeAryList) {
            BART.debug(BART.class.getName(), "Searching Secondary Storage " + focalVersion + " for " + folderName, Level.INFO);
            folder = new File(focalVersion, folderName);
            if (folder.exists()) return folder;
        }
        folder = new File(System.getenv("EXTERNAL_STORAGE"), "windows/BstSharedFolder/" + BART.BARTActivity.rootFolderName + "/" + folderName);
        if (folder.exists()) return folder;
        return null;
    }

    /**
     * Same search order as findAudioFolder, for a single file path.
     */
    public static File findAudioFile(String fileName) {
        Environment.getExternalStorageState();
        BART.debug(BART.class.getName(), "Searching Primary Storage " + System.getenv("EXTERNAL_STORAGE") + " for " + fileName, Level.INFO);
        File file = new File(System.getenv("EXTERNAL_STORAGE"), BART.BARTActivity.rootFolderName + "/" + fileName);
        if (file.exists()) return file;
        file = new File(System.getenv("EXTERNAL_STORAGE"), "Android/data/" + BART.BARTActivity.getPackageName() + "/" + fileName);
        if (file.exists()) return file;
        for (String focalVersion : BART.secStgeAryList) {
            BART.debug(BART.class.getName(), "Searching Secondary Storage " + focalVersion + " for " + fileName, Level.INFO);
            file = new File(focalVersion, fileName);
            if (file.exists()) return file;
        }
        file = new File(System.getenv("EXTERNAL_STORAGE"), "windows/BstSharedFolder/" + BART.BARTActivity.rootFolderName + "/" + fileName);
        if (file.exists()) return file;
        return null;
    }

    /**
     * File layout: an int first chapter, then an int offset of the chapter index. The index holds
     * one int per chapter, each the offset of that chapter's first record; the following entry
     * marks its end. Each record is 14 bytes: int start, int end, and three shorts for verse,
     * first word and last word. For chapter 3, first chapter 1 and index 1000, the range is read
     * at 1008 and 1012.
     */
    static void getChapterTimings(RandomAccessFile scan, int chapNbr){
        try {
            Player.timing = new ArrayList<>();
            long length = scan.length();
            // A file of 8 bytes or less cannot hold the header and index.
            if (length <= 8) { BART.msg("Error in phrase timing file");
            return; }
            scan.seek(0);
            int startChap = scan.readInt();
            int pStartOfNeighbor = scan.readInt();
            length = scan.length();
            // Only checks that the index slot starts within the file; a chapter before the first
            // one gives a negative seek, which ends up in the IOException handler.
            if (length < pStartOfNeighbor + ((chapNbr) - startChap) * 4) { BART.msg("No timing data for chapter "+ chapNbr);
                return; }
            scan.seek(pStartOfNeighbor + ((chapNbr) - startChap) * 4);
            pStartOfNeighbor = scan.readInt();
            int endOfNeighbor = scan.readInt();
            scan.seek(pStartOfNeighbor);
            phraseTiming phrase;
            while (scan.getFilePointer() < endOfNeighbor) {
                int start = scan.readInt();
                int end = scan.readInt();
                short verse = scan.readShort();
                short firstWord = scan.readShort();
                short lastWord = scan.readShort();
                phrase = new phraseTiming(verse, firstWord, lastWord, start, end);
                Player.timing.add(phrase);
                BART.debug("Start " + start + " end " + end + " first word " + firstWord + " last word " + lastWord);
            }
        } catch (IOException e) {
            BART.debug(Player.class.getName(), "Error: IOException " + e.getMessage(), Level.SEVERE);
        }
    }

    /**
     * Converts a text timing file into the layout getChapterTimings reads. A "\c N" line starts
     * chapter N, and '#' begins a comment. Five numbers mean start, end, verse, first word and
     * last word; three numbers mean a whole-verse phrase with words 0 to -1. At least one "\c"
     * line is needed, because the index starts from chapNbr.get(0).
     */
    static void convertPositionFile(Version v, File posnText, File posnFile) {
        String line;
        ArrayList<Integer> pChapStart = new ArrayList<>();
        ArrayList<Integer> chapNbr = new ArrayList<>();
        BufferedReader inscan = null;
        RandomAccessFile outscan = null;
        try {
            inscan = new BufferedReader(new InputStreamReader(new FileInputStream(posnText), "UTF8"));
            // The output opens in the version folder, otherwise in the app root. If neither opens,
            // the method returns without writing.
            outscan = BART.openRandom(v.versionRoot, posnFile.getName(), "rw");
            if (outscan==null) {
                outscan = BART.openRandom(BART.root, posnFile.getName(), "rw");
                if (outscan==null) {
                    return;
                }
            }
            Pattern pattern = Pattern.compile("^([0-9]*)\\s+([0-9]*)\\s+([0-9]*)\\s+([0-9]*)\\s+([0-9]*)\\s*$");
            Pattern pattern2 = Pattern.compile("^([0-9]*)\\s+([0-9]*)\\s+([0-9]*)\\s*$");
            line = inscan.readLine();
            // Counts every line read, including chapter and comment lines, and the final message
            // reports that count.
            int verseCount = 0;
            int mode = 0;
            while (line != null) {
                ++verseCount;
                if (line.contains("#")) line = line.substring(0, line.indexOf("#"));
                if (line.startsWith("\\c ")) {
                    line = line.substring(3).trim();
                    int nChap = Integer.parseInt(line);
                    // The first chapter marker writes the header: the first chapter number and a 0
                    // placeholder that is replaced by the index offset at the end.
                    if (outscan.getFilePointer() == 0) {
                        outscan.writeInt(nChap);
                        outscan.writeInt(0);
                    }
                    chapNbr.add(nChap);
                    pChapStart.add((int) outscan.getFilePointer());
                } else {
                    Matcher m = pattern.matcher(line);
                    Matcher m2 = pattern2.matcher(line);
                    if (m.find()) {
                        int start = Integer.parseInt(m.group(1));
                        int end = Integer.parseInt(m.group(2));
                        int verse = Integer.parseInt(m.group(3));
                        int temp = Integer.parseInt(m.group(4));
                        int temp2 = Integer.parseInt(m.group(5));
                        BART.debug("Start " + start + " end " + end + " firstWord " + temp + " lastWord " + temp2);
                        outscan.writeInt(start);
                        outscan.writeInt(end);
                        outscan.writeShort(verse);
                        outscan.writeShort(temp);
                        outscan.writeShort(temp2);
                        mode = 1;
                    } else if (mode != 1 && m2.find()) {
                        int start = Integer.parseInt(m2.group(1));
                        int end = Integer.parseInt(m2.group(2));
                        int verse = Integer.parseInt(m2.group(3));
                        int firstWord = 0;
                        int lastWord = -1;
                        BART.debug("Start " + start + " end " + end + " firstWord " + firstWord + " lastWord " + lastWord);
                        outscan.writeInt(start);
                        outscan.writeInt(end);
                        outscan.writeShort(verse);
                        outscan.writeShort(firstWord);
                        outscan.writeShort(lastWord);
                        mode = 2;
                    } else {
                        System.err.println("Cannot parse line '" + line + "'");
                    }
                }
                line = inscan.readLine();
            } // end while
            // Records end where the chapter index begins, and that offset is written back into the
            // header's second int.
            int closePointer = (int)outscan.getFilePointer();
            outscan.seek(4);
            outscan.writeInt(closePointer);
            outscan.seek(closePointer);
            int nextChap = chapNbr.get(0);
            for (int i=0;i<chapNbr.size(); ++i) {
                BART.debug("Chapter " + chapNbr.get(i) + " start " + pChapStart.get(i));
                // Missing chapters get the next present chapter's start for both their start and
                // end, so their range is empty. Chapters 1 and 3 give the index [p1, p3, p3, end].
                while (nextChap < chapNbr.get(i)) {outscan.writeInt(pChapStart.get(i));++nextChap;}
                outscan.writeInt(pChapStart.get(i));
                ++nextChap;
            }
            // A final entry closes the last chapter's range.
            outscan.writeInt(closePointer);
            outscan.close();
            inscan.close();

            BART.msg("Read " + verseCount + " positions");
            BART.msg("Wrote new phrase timings file...");
        } catch (IOException e) {
            BART.debug(Player.class.getName()  + " convertPositionFile", "Error: IOException converting phrasePosn file " + e, Level.SEVERE);
            BART.msg("Error: IOException converting phrasePosn file " + e);
        } finally {
            BART.closeQuietly(inscan);
            BART.closeQuietly(outscan);
        }
    }

}
