/*
 * Builds the audio player's button bar and routes each button to Player.doPlayer with a fixed
 * action string. The constructor inflates one of three layouts, checked in order: the timing
 * layout when positions are being set, else the speed-bar layout, else the small one. initialize
 * then finds the buttons that layout holds. Every button made through setButton or setCheckBox is
 * recorded in btns so resetColors can reapply the theme later. The optional speed seek bar stores
 * the chosen index in BART.playerSpeed, saves options and retunes a playing MediaPlayer.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.util.logging.Level;

public class PlayerBar extends LinearLayout{
    public Button playBtn, prevSectBtn, prevPhraseBtn, nextPhraseBtn, nextSectBtn;
    public Button forwardBtn, backBtn, resetTimingBtn, setTimingBtn, uploadTimingsBtn;
    /**
     * Static, so it refers to the most recently built bar: initialize clears it each time and only
     * setSeekbar sets it again.
     */
    public static SeekBar seekBarPlaySpeed;
    private final Context ctx;
    final boolean bImageBar = true;

    public PlayerBar(Context context) {
        super(context);

        // Initialize Layout
        ctx = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater)ctx.getSystemService(infService);
        if(BART.bSettingPositions) {
            li.inflate(R.layout.player_bar, this);
        } else if (BART.bUsePlaybackSpeedBar) {
            li.inflate(R.layout.player_bar_speed, this);
        } else {
            li.inflate(R.layout.player_bar_small, this);
        }

        // Field initializers for btns and nbrBtns run before this constructor body, so the array
        // is ready when initialize registers buttons.
        initialize();
    }

    private Button setButton(int id, final String action){
        Button btn = findViewById(id);
        // Registers the button for resetColors. btns holds six: the timing layout fills it
        // exactly, with Play plus five timing buttons, and the other layouts register five.
        btns[nbrBtns++] = btn;
        btn.setBackgroundDrawable(Theme.makePlayerButtonDrawable());
        btn.setTextColor(Theme.colorPlayerBarButtonText);
        btn.setOnClickListener(new View.OnClickListener() { //all text button actions
            public void onClick(View v) {Player.doPlayer(action);}
        });
        return btn;
    }

    private CheckBox setCheckBox(int id, final String action, boolean checked){
        CheckBox btn = findViewById(id);
        btns[nbrBtns++] = btn;
        btn.setBackgroundDrawable(Theme.makePlayerButtonDrawable());
        btn.setTextColor(Theme.colorPlayerBarButtonText);
        btn.setChecked(checked);
        btn.setOnClickListener(new View.OnClickListener() { //all check button actions
            public void onClick(View v) {
                // The action "Scroll" flips verse syncing and any other action flips play-one;
                // either way options are written at once.
                if("Scroll".equals(action)) {
                    BART.bSyncVerse = !BART.bSyncVerse;
                }
                else BART.bPlayOne = !BART.bPlayOne;
                BART.WriteOptions();
            }
        });
        return btn;
    }


    private int nbrBtns =0;
    private Button[] btns = new Button[6];
    private void initialize(){
        seekBarPlaySpeed = null;
        playBtn = setButton(R.id.playSound, "Play");
        if(BART.bSettingPositions)
        {
            backBtn = setButton(R.id.moveBack, "Back 250ms");
            // A long press steps 50ms instead of a tap's 250ms; returning true keeps the tap
            // handler from firing as well.
            backBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Player.doPlayer("Back 50ms");
                    return true;
                }
            });

            setTimingBtn = setButton(R.id.setTiming, "Set Timing");
            forwardBtn = setButton(R.id.moveForward, "Forw 250ms");
            forwardBtn.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Player.doPlayer("Forw 50ms");
                    return true;
                }
            });

            resetTimingBtn = setButton(R.id.resetTiming, "Clear Time");
            uploadTimingsBtn = setButton(R.id.uploadTimings, "Upload Timings");
        } else {
            prevSectBtn = setButton(R.id.prevSect, "Prev Section");
            // The previous buttons get their labels set here, while the next buttons keep the
            // labels from the layout.
            prevSectBtn.setText("<<");
            prevPhraseBtn = setButton(R.id.prevPhrase, "Prev Phrase");
            prevPhraseBtn.setText("<");
            nextPhraseBtn = setButton(R.id.nextPhrase, "Next Phrase");
            nextSectBtn = setButton(R.id.nextSect, "Next Section");

            // Only the speed layout holds a seek bar; since bSettingPositions was ruled out above,
            // this test matches the constructor's layout choice.
            if(BART.bUsePlaybackSpeedBar) {
                speedSeekBar = setSeekbar(R.id.speedSeekBar);
            }
        }
    }

    public SeekBar speedSeekBar;
    private SeekBar setSeekbar(int id){
        seekBarPlaySpeed = findViewById(id);
        seekBarPlaySpeed.setBackgroundDrawable(Theme.makePlayerButtonDrawable());
        seekBarPlaySpeed.getProgressDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        // Max 6 gives seven positions, 0 to 6, each an index into BART.speed.
        seekBarPlaySpeed.setMax(6);
        int progress = BART.playerSpeed;
        seekBarPlaySpeed.setProgress(progress);

        seekBarPlaySpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {   public void onStopTrackingTouch(SeekBar seekBar) {}
            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {   //store the chosen speed and apply it to a playing player
                // Only user drags count, so setProgress calls made in code do not rewrite options.
                if(fromUser) {
                    BART.playerSpeed = progress;
                    BART.WriteOptions();
                    // PlaybackParams needs API 23. A paused or absent player is not touched here;
                    // the new index stays stored in BART.playerSpeed.
                    if(Build.VERSION.SDK_INT >= 23 && Player.myMediaPlayer != null && Player.myMediaPlayer.isPlaying()) {
                        PlaybackParams myPlayBackParams = new PlaybackParams();
                        myPlayBackParams.setSpeed(BART.speed[BART.playerSpeed]);
                        Player.myMediaPlayer.setPlaybackParams(myPlayBackParams);
                    }
                }
            }
        });
        return seekBarPlaySpeed;
    }

    public void resetColors(){
        try{
            // Only the first nbrBtns slots are filled; an exception while restyling is logged and
            // the remaining buttons are skipped.
            for(int i=0;i<nbrBtns;i++){
                btns[i].setBackgroundDrawable(Theme.makePlayerButtonDrawable());
                btns[i].setTextColor(Theme.colorPlayerBarButtonText);
                btns[i].invalidate();
            }

            // speedSeekBar stays null unless the speed layout was inflated.
            if(Build.VERSION.SDK_INT >= 23 && !BART.bSettingPositions && speedSeekBar != null) {
                speedSeekBar.setBackgroundDrawable(Theme.makePlayerButtonDrawable());
            }
        }catch(Exception e)
        {   BART.debug(BART.class.getName()+" resetColors", "Exception: "+e.toString(), Level.WARNING);
        }
    }

    public void setPlayerBtnToStop() {
            // Only the label changes; the click handler still sends the action "Play" captured in
            // setButton.
            playBtn.setText("Stop");
    }

    public void setPlayerBtnToPlay() {
        playBtn.setText("Play");
    }
}
