/*
 * Builds the full-screen editor for a shareable picture of a passage: a live preview of the
 * ShareImage bitmap on top, rows of controls below it, all installed as the activity's content
 * view. Each control writes its setting into static fields on BART, asks shareImage to redraw,
 * usually persists with BART.WriteOptions, and then puts shareImage.mBitmap back into imgView.
 * Touches on the preview drag the text with one finger or go to a ScaleGestureDetector for
 * two-finger text sizing or three-finger margin sizing, and textOrReference picks which part each
 * edit targets. Save and Share hand the bitmap to the system document picker or to MediaStore and
 * a send chooser.
 */
package lksd.BART;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageActivity;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import yuku.ambilwarna.AmbilWarnaDialog;

//-------------------------------------------------------------------------- class ShareImageView
// Overall top level container for the share image view.
public class ShareImageView extends View {

    /**
     * Passage source; its main view's background paint seeds and resets the background colour, and
     * a version string of "NET" disables the Reference checkbox.
     */
    Version version = null;
    /**
     * Word range of the passage, passed unchanged to ShareImage; the -1 values last only until the
     * constructor stores the arguments.
     */
    int firstWord = -1;
    int lastWord = -1;
    /**
     * Size of the default display in pixels, read once in the constructor and used as the minimum
     * width of every row.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Draws the picture; every control changes it and then copies its mBitmap into imgView so the
     * preview shows the redraw.
     */
    ShareImage shareImage = null;
    ImageView imgView = null;
    /**
     * Set by onScale and cleared on each ACTION_DOWN and ACTION_UP, so a finger left on the screen
     * after a pinch does not start dragging the text.
     */
    boolean bScaleDone = false;
    /**
     * Content resolver of the activity, used only by doShare to insert the bitmap into MediaStore.
     */
    private ContentResolver myContentResolver = null;
    /**
     * Set by the Text/Ref radio group, with 1 meaning the reference; drag, pinch, Text colour and
     * Shadow all act on the part this selects.
     */
    public int textOrReference = 0; // 0 = text
    /**
     * Kept as a field so setBackgroundImage can enable it only while no background image is
     * loaded.
     */
    private Button bBackground = null;
    /**
     * Last URI given to setBackgroundImage; null means the image was removed.
     */
    private Uri backgroundImagePath = null;

    // ------------------------------------------------------------------------------------ ShareImageView
    @SuppressLint("SetTextI18n")
    public ShareImageView(Context context, Version _version, String text, int _firstWord, int _lastWord) {
        super(context);

        // Remember all the useful info; we're here to save an image on the user's device to optionally be
        // shared with social media
        myContentResolver = BART.BARTActivity.getContentResolver();
        version = _version;
        firstWord = _firstWord;
        lastWord = _lastWord;
        // All three colours still black is taken as never chosen, so they are seeded from the
        // current theme: background from the main view's paint, text and reference from Theme. A
        // user who really picks black for all three gets the theme colours back on the next
        // opening.
        if (BART.ShareImageBkgdColor == Color.BLACK &&
            BART.ShareImageTextColor == Color.BLACK &&
            BART.ShareImageRefTextColor == Color.BLACK) {
            BART.ShareImageBkgdColor = version.mainView.backgroundPaint.getColor();
            BART.ShareImageTextColor = Theme.colorText;
            BART.ShareImageRefTextColor = Theme.colorVerseNormal;
        }

        // Find out what the available display area is and use that below.
        WindowManager w = BART.BARTActivity.getWindowManager();
        // getWidth and getHeight here give the size of the whole display, not of this view, which
        // has no layout yet.
        Display d = w.getDefaultDisplay();
        viewWidth = d.getWidth();
        viewHeight = d.getHeight();

        BART.BARTActivity.setTitle("Share Image");

        // entire display is a vertical layout with the image on top and the option rows below it
        LinearLayout mainLY = new LinearLayout(context);
        // The preview row gets param100 (weight 100) and the control rows weight 1, so the preview
        // takes by far the largest share of the column's height.
        mainLY.setBackgroundColor(Color.BLACK);
        mainLY.setMinimumWidth(viewWidth);
        mainLY.setGravity(Gravity.TOP);
        mainLY.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param100 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 100);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams paramWrap = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Make a subview for the image contents that handles the drag and pinch gestures
        LinearLayout imageLY = new LinearLayout(context) {

            // Finger position at the last handled single-finger event; each drag step is measured
            // from here, not from where the gesture began.
            MotionEvent.PointerCoords pointerCoordsStartDrag;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {

                // Only the first finger going down gives ACTION_DOWN; that event records how many
                // fingers are down, saves the start point and clears the pinch marker for the new
                // gesture.
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    nbrFingers = ev.getPointerCount();
                    if (ev.getPointerCount() == 1) {
                        pointerCoordsStartDrag = new MotionEvent.PointerCoords();
                        ev.getPointerCoords(0, pointerCoordsStartDrag);
                    }
                    bScaleDone = false;
                }
                // One-finger drag, taken only while no pinch has happened in this gesture. The
                // offset since the last event goes to dragText and the start point moves forward,
                // so moving from (100, 200) to (110, 195) passes (10, -5). On the ACTION_DOWN
                // event itself the offset is zero.
                if (ev.getPointerCount() == 1 &&
                    nbrFingers < 2 &&
                    !bScaleDone) {
                    MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
                    ev.getPointerCoords(0, pc);
                    shareImage.dragText(pc.x - pointerCoordsStartDrag.x, pc.y - pointerCoordsStartDrag.y, (textOrReference == 0)); // 0 = text
                    pointerCoordsStartDrag = pc;
                    imgView.setImageBitmap(shareImage.mBitmap);
                    imgView.invalidate();
                }

                // Simply send all multi-finger events off to the pinch detector.
                else if (ev.getPointerCount() == 2 &&
                         nbrFingers < 3) {
                    mScaleDetector.onTouchEvent(ev);
                    nbrFingers = 2;
                } else if (ev.getPointerCount() == 3) {
                    // Three fingers go to the same detector; nbrFingers being 3 makes
                    // ScaleListener scale the margins instead of the text.
                    mScaleDetector.onTouchEvent(ev);
                    nbrFingers = 3;
                }

                // release pinch indicator
                if (action == MotionEvent.ACTION_UP) {
                    bScaleDone = false;
                    BART.WriteOptions();
                }
                // Returning true without calling super consumes every touch here, so imgView and
                // other children never receive them.
                return true;
            }
        };

        // The listener is an inner class, so each pinch step acts directly on shareImage, imgView
        // and the fields of this view.
        mScaleDetector = new ScaleGestureDetector(imageLY.getContext(), new ScaleListener());

        imageLY.setMinimumWidth(viewWidth);
        imageLY.setOrientation(LinearLayout.HORIZONTAL);
        // Every starting setting comes from the static options on BART, so the preview opens as
        // the user last left it; the reference is included at start, matching the checked
        // Reference box below.
        shareImage = new ShareImage(text, version,
                                    BART.ShareImageTargetWidth,
                                    firstWord, lastWord,
                                    BART.ShareImageTextScaleFactor,
                                    BART.bShareImageUseBorder,
                                    true, // include reference
                                    BART.ShareImageBkgdImagePath,
                                    BART.ShareImageTextCentered);
        imgView = new ImageView(context);
        imgView.setBackgroundColor(Color.TRANSPARENT);
        // FIT_CENTER scales the bitmap to fit the row while keeping its aspect ratio.
        imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgView.setImageBitmap(shareImage.mBitmap);
        imageLY.addView(imgView, paramWrap);
        mainLY.addView(imageLY, param100);

        // option layout 1
        LinearLayout optionsLY1 = new LinearLayout(context);
        Drawable dr = Theme.makeNavButtonDrawable();
        optionsLY1.setBackgroundDrawable(dr);
        optionsLY1.setMinimumWidth(viewWidth);
        optionsLY1.setOrientation(LinearLayout.HORIZONTAL);
        RadioButton textBtn = new RadioButton(context);
        textBtn.setText("Text");
        textBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textBtn.setTextColor((Theme.colorNavigationBarButtonText));
        textBtn.setPadding(10,20,10,20);
        RadioButton refBtn = new RadioButton(context);
        refBtn.setText("Ref");
        refBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        refBtn.setTextColor((Theme.colorNavigationBarButtonText));
        refBtn.setPadding(10,20,10,20);
        RadioGroup rg = new RadioGroup(context);
        rg.addView(textBtn);
        rg.addView(refBtn);
        // Fires whenever the choice changes, including the toggle below, and maps the Text button
        // to 0 and anything else to 1.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                textOrReference = (textBtn.isChecked()) ? 0 : 1;
            }
        });
        rg.setOrientation(RadioGroup.HORIZONTAL);
        // Checks Text at start so the radio state agrees with textOrReference being 0.
        textBtn.toggle();
        optionsLY1.addView(rg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        Button btnImg = new Button(context);
        btnImg.setText("Image");
        btnImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        btnImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BART.BARTActivity, CropImageActivity.class);
                CropImageOptions options = new CropImageOptions();
                // Crop screen set up with guidelines shown, the crop window starting at the image
                // edges and zoom following the crop window.
                options.guidelines = CropImageView.Guidelines.ON;
                options.initialCropWindowPaddingRatio = 0; // no margin
                options.autoZoomEnabled = true;
                Bundle bundle = new Bundle();
                bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, null); // no source: the crop screen offers the picker
                bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, options);
                intent.putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle);
                // The crop screen is started for a result, so the chosen image arrives
                // through the activity's result handling (request 203), not here.
                BART.BARTActivity.startActivityForResult(intent, 203);
            }
        });
        btnImg.setTextColor((Theme.colorNavigationBarButtonText));
        btnImg.setPadding(10,20,10,20);
        optionsLY1.addView(btnImg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2));
        mainLY.addView(optionsLY1, paramWrap);

        // option layout 2
        LinearLayout colorLY = new LinearLayout(context);
        colorLY.setBackgroundDrawable(Theme.makeNavButtonDrawable());
        colorLY.setMinimumWidth(viewWidth);
        colorLY.setGravity(Gravity.TOP);
        colorLY.setOrientation(LinearLayout.HORIZONTAL);
        {
            LinearLayout optionsLY0 = new LinearLayout(context);
            optionsLY0.setMinimumWidth(viewWidth);
            optionsLY0.setOrientation(LinearLayout.VERTICAL);
            {
                LinearLayout colorCaptionLY = new LinearLayout(context);
                colorCaptionLY.setMinimumWidth(viewWidth);
                colorCaptionLY.setGravity(Gravity.TOP);
                colorCaptionLY.setPadding(0, 0, 0, 0);
                colorCaptionLY.setOrientation(LinearLayout.HORIZONTAL);
                TextView tvColor = new TextView(context);
                tvColor.setText("Colors:");
                tvColor.setClickable(true);
                tvColor.setTextColor((Theme.colorNavigationBarButtonText));
                tvColor.setGravity(Gravity.LEFT);
                tvColor.setPadding(10, 0, 10, 0);
                tvColor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                colorCaptionLY.addView(tvColor, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 5));
                optionsLY0.addView(colorCaptionLY, paramWrap);
            }
            {
                LinearLayout optionsLY = new LinearLayout(context);
                optionsLY.setMinimumWidth(viewWidth);
                optionsLY.setGravity(Gravity.TOP);
                optionsLY.setPadding(0, 0, 0, 0);
                optionsLY.setOrientation(LinearLayout.HORIZONTAL);
                {
                    Button btnTextColor = new Button(context);
                    btnTextColor.setText("Text");
                    btnTextColor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    btnTextColor.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The picker opens on the current colour of whichever part is
                            // selected; Cancel changes nothing.
                            AmbilWarnaDialog dialog = new AmbilWarnaDialog(BART.BARTActivity,
                                    (textOrReference == 0) ? BART.ShareImageTextColor : BART.ShareImageRefTextColor,
                                                            new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                    @Override
                                    public void onCancel(AmbilWarnaDialog dialog) {
                                    }

                                    @Override
                                    public void onOk(AmbilWarnaDialog dialog, int color) {
                                        // Stores the colour for the selected part; setColors then
                                        // redraws, WriteOptions persists and imgView gets mBitmap
                                        // again so the new drawing is shown.
                                        if (textOrReference == 0)
                                            BART.ShareImageTextColor = color;
                                        else
                                            BART.ShareImageRefTextColor = color;
                                        shareImage.setColors();
                                        BART.WriteOptions();
                                        imgView.setImageBitmap(shareImage.mBitmap);
                                        imgView.invalidate();
                                    }
                                });
                            dialog.show();
                        }
                    });
                    btnTextColor.setTextColor((Theme.colorNavigationBarButtonText));
                    btnTextColor.setPadding(10, 20, 10, 20);
                    optionsLY.addView(btnTextColor, param1);
                }
                {
                    Button btnShadowColor = new Button(context);
                    btnShadowColor.setText("Shadow");
                    btnShadowColor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    btnShadowColor.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The button toggles the selected part's shadow: when it is already
                            // on, it is turned off and redrawn with no dialog.
                            if (((textOrReference == 0) && BART.ShareImageTextShadow) || ((textOrReference != 0) && BART.ShareImageRefShadow)) {
                                if (textOrReference == 0)
                                    BART.ShareImageTextShadow = false;
                                else
                                    BART.ShareImageRefShadow = false;
                                shareImage.setColors();
                                BART.WriteOptions();
                                imgView.setImageBitmap(shareImage.mBitmap);
                                imgView.invalidate();
                            }
                            else {
                                // Otherwise the flag is set before the dialog opens, so the shadow
                                // stays on even if the picker is cancelled; the picker starts on
                                // the stored shadow colour of that part.
                                if (textOrReference == 0)
                                    BART.ShareImageTextShadow = true;
                                else
                                    BART.ShareImageRefShadow = true;
                                AmbilWarnaDialog dialog = new AmbilWarnaDialog(BART.BARTActivity,
                                                                               (textOrReference == 0) ? BART.ShareImageTextShadowColor : BART.ShareImageRefShadowColor,
                                                                               new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                    @Override
                                    public void onCancel(AmbilWarnaDialog dialog) {
                                    }

                                    @Override
                                    public void onOk(AmbilWarnaDialog dialog, int color) {
                                        if (textOrReference == 0)
                                            BART.ShareImageTextShadowColor = color;
                                        else
                                            BART.ShareImageRefShadowColor = color;
                                        shareImage.setColors();
                                        BART.WriteOptions();
                                        imgView.setImageBitmap(shareImage.mBitmap);
                                        imgView.invalidate();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                    btnShadowColor.setTextColor((Theme.colorNavigationBarButtonText));
                    btnShadowColor.setPadding(10, 20, 10, 20);
                    optionsLY.addView(btnShadowColor, param1);
                }
                {
                    bBackground = new Button(context);
                    bBackground.setText("Bkgnd");
                    bBackground.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    bBackground.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // One background colour serves text and reference alike, so
                            // textOrReference is not consulted here.
                            AmbilWarnaDialog dialog = new AmbilWarnaDialog(BART.BARTActivity,
                                    BART.ShareImageBkgdColor,
                                    new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                        @Override
                                        public void onCancel(AmbilWarnaDialog dialog) {
                                        }

                                        @Override
                                        public void onOk(AmbilWarnaDialog dialog, int color) {
                                            BART.ShareImageBkgdColor = color;
                                            shareImage.setColors();
                                            BART.WriteOptions();
                                            imgView.setImageBitmap(shareImage.mBitmap);
                                            imgView.invalidate();
                                        }
                                    });
                            dialog.show();
                        }
                    });
                    bBackground.setTextColor((Theme.colorNavigationBarButtonText));
                    bBackground.setPadding(10, 20, 10, 20);
                    // A solid colour only matters while no background image is loaded, so the
                    // button starts disabled when one is; setBackgroundImage keeps it in step
                    // afterwards.
                    bBackground.setEnabled(!shareImage.hasBgImage());
                    optionsLY.addView(bBackground, param1);
                }
                {
                    Button btnReset = new Button(context);
                    btnReset.setText("Reset");
                    btnReset.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    btnReset.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Puts back the same theme colours the constructor seeds and turns
                            // both shadows off; scales, position, border and background image are
                            // left as they are.
                            BART.ShareImageBkgdColor = version.mainView.backgroundPaint.getColor();
                            BART.ShareImageTextColor = Theme.colorText;
                            BART.ShareImageRefTextColor = Theme.colorVerseNormal;
                            BART.ShareImageTextShadow = false;
                            BART.ShareImageRefShadow = false;
                            shareImage.setColors();
                            BART.WriteOptions();
                            imgView.setImageBitmap(shareImage.mBitmap);
                            imgView.invalidate();
                        }
                    });
                    btnReset.setTextColor((Theme.colorNavigationBarButtonText));
                    btnReset.setPadding(10, 20, 10, 20);
                    optionsLY.addView(btnReset, param1);
                }
                optionsLY0.addView(optionsLY, paramWrap);
            }
            colorLY.addView(optionsLY0, param1);
        }
        mainLY.addView(colorLY, paramWrap);

        // option layout 3
        LinearLayout optionsLY31 = new LinearLayout(context);
        optionsLY31.setBackgroundDrawable(Theme.makeNavButtonDrawable());
        optionsLY31.setMinimumWidth(viewWidth);
        optionsLY31.setOrientation(LinearLayout.HORIZONTAL);
        // Whether this file exists decides whether the Border option is offered at all.
        File bgImage = shareImage.getBorderFile();
        CheckBox borderCB = new CheckBox(context);
        borderCB.setText("Border");
        borderCB.setChecked(BART.bShareImageUseBorder);
        borderCB.setTextColor((Theme.colorNavigationBarButtonText));
        borderCB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        borderCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Flips the stored flag instead of reading b; the box was checked from that same
                // flag before this listener was attached, so each change keeps the two equal.
                BART.bShareImageUseBorder = !BART.bShareImageUseBorder;
                shareImage.setBorder(BART.bShareImageUseBorder);
                BART.WriteOptions();
                // Minimum and maximum height are both set to shareImage.viewHeight so the preview
                // follows the picture height produced by the new layout.
                imgView.setMinimumHeight(shareImage.viewHeight);
                imgView.setMaxHeight(shareImage.viewHeight);
                imgView.setImageBitmap(shareImage.mBitmap);
                imgView.invalidate();
            }
        });
        if (!bgImage.exists()) {
            // INVISIBLE rather than GONE keeps the box's space in the row, so the other checkboxes
            // stay in place.
            borderCB.setVisibility(View.INVISIBLE);
        }
        optionsLY31.addView(borderCB, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        {
            // Starts checked to match the include-reference value passed to ShareImage; for the
            // version named "NET" it is disabled so the reference cannot be removed. The choice is
            // not stored on BART, so each opening starts with the reference shown.
            CheckBox CB = new CheckBox(context);
            CB.setText("Reference");
            CB.setChecked(true);
            if (version.version.equals("NET")) {
                CB.setEnabled(false);
            }
            CB.setTextColor((Theme.colorNavigationBarButtonText));
            CB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            CB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    shareImage.setIncludeRef(b);
                    imgView.setMinimumHeight(shareImage.viewHeight);
                    imgView.setMaxHeight(shareImage.viewHeight);
                    imgView.setImageBitmap(shareImage.mBitmap);
                    imgView.invalidate();
                }
            });
            optionsLY31.addView(CB, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        {
            CheckBox centerCB = new CheckBox(context);
            centerCB.setText("Center");
            centerCB.setChecked(BART.ShareImageTextCentered);
            centerCB.setTextColor((Theme.colorNavigationBarButtonText));
            centerCB.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            centerCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Redraws with the new alignment first and then stores it as the option used
                    // by the next ShareImage.
                    shareImage.setCentered(b);
                    BART.ShareImageTextCentered = b;
                    imgView.setMinimumHeight(shareImage.viewHeight);
                    imgView.setMaxHeight(shareImage.viewHeight);
                    imgView.setImageBitmap(shareImage.mBitmap);
                    imgView.invalidate();
                }
            });
            optionsLY31.addView(centerCB, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        mainLY.addView(optionsLY31, paramWrap);

        // option layout 4
        LinearLayout optionsLY4 = new LinearLayout(context);
        optionsLY4.setBackgroundDrawable(Theme.makeNavButtonDrawable());
        optionsLY4.setMinimumWidth(viewWidth);
        optionsLY4.setOrientation(LinearLayout.HORIZONTAL);
        {
            TextView textView = new TextView(context);
            textView.setText("Line spacing:");
            textView.setClickable(true);
            textView.setTextColor((Theme.colorNavigationBarButtonText));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setPadding(10, 20, 10, 20);
            optionsLY4.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        {
            SeekBar seekbar = new SeekBar(context);
            seekbar.setMax(20);
            // The bar has 21 positions, 0 to 20, each worth 0.05 of line-height scale: a stored
            // factor of 0.75 shows as 15 and moving to 10 stores 0.5. The cast truncates, so 0.74
            // shows as 14.
            seekbar.setProgress((int) (BART.ShareImageLineHeightScaleFactor * 20));
            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Acts only on moves made by the user, ignoring changes made from code.
                    if (fromUser) {
                        BART.ShareImageLineHeightScaleFactor = progress/20f;
                        shareImage.setLineHeight(BART.ShareImageLineHeightScaleFactor);
                        imgView.setMinimumHeight(shareImage.viewHeight);
                        imgView.setMaxHeight(shareImage.viewHeight);
                        imgView.setImageBitmap(shareImage.mBitmap);
                        imgView.invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            seekbar.setPadding(10, 20, 10, 20);
            optionsLY4.addView(seekbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 50));
        }
        mainLY.addView(optionsLY4, paramWrap);

        // bottom layout
        LinearLayout bottomLY = new LinearLayout(context);
        bottomLY.setBackgroundDrawable(Theme.makeNavButtonDrawable());
        bottomLY.setMinimumWidth(viewWidth);
        bottomLY.setGravity(Gravity.TOP);
        bottomLY.setOrientation(LinearLayout.HORIZONTAL);
        {
            Button btnHelp = new Button(context);
            btnHelp.setText("Help");
            btnHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnHelp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BART.BARTActivity);
                    builder.setTitle("Share Image Quick Help");
                    StringBuilder sb = new StringBuilder();
                    // HTML for Html.fromHtml describing the same buttons and gestures handled in
                    // this view, dispatchTouchEvent and ScaleListener.
                    sb.append(
                            "<b>Buttons:</b><br>" +
                            "<ul>" +
                            "<li>Press the \"Image\" button to add a background image. If no image is chosen then it will remove any previous image.</li>" +
                            "<li>Choose whether you are working with the verse text or reference. Text and Shadow colours and gestures will apply to whichever is selected.</li>" +
                            "<li>Pressing the \"Text\" button sets the text colour.</li>" +
                            "<li>Pressing the \"Shadow\" button once turns on shadow and sets the shadow colour. The second time removes the shadow.</li>" +
                            "<li>Press the \"Save\" button to save as an image on your device.</li>" +
                            "<li>Press the \"Share\" button to share as an image.</li>" +
                            "</ul>\n" +
                                    "<b>Gestures in the image:</b><br>" +
                                    "<ul>" +
                                    "<li>One finger drag moves the text if an image is loaded.</li>" +
                                    "<li>Two finger pinch/zoom resizes the text.</li>" +
                                    "<li>Three finger pinch/zoom resizes the text margins if there is an image loaded.</li>" +
                                    "</ul>"
                        );
                    builder.setMessage(Html.fromHtml(sb.toString()));
                    builder.setPositiveButton("      " + Strings.getString("OK") + "      ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                    // Any failure while creating or showing the dialog is only logged, so the
                    // editor stays open and usable.
                    try {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        BART.setDialogButtonLayout(dialog);
                    } catch (Throwable ex) {
                        Log.i(BART.class.getName() + " alert", "Failed to display alert; " + ex);
                    }
                }
            });
            btnHelp.setTextColor((Theme.colorNavigationBarButtonText));
            btnHelp.setPadding(10, 20, 10, 20);
            bottomLY.addView(btnHelp, param1);
        }
        {
            Button btnCancel = new Button(context);
            btnCancel.setText("Cancel");
            btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaves without saving an image; options already written with WriteOptions
                    // remain.
                    BART.returnToMainView();
                }
            });
            btnCancel.setTextColor((Theme.colorNavigationBarButtonText));
            btnCancel.setPadding(10, 20, 10, 20);
            bottomLY.addView(btnCancel, param1);
        }
        {
            Button btnSave = new Button(context);
            btnSave.setText("Save");
            btnSave.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doSave();
                }
            });
            btnSave.setTextColor((Theme.colorNavigationBarButtonText));
            btnSave.setPadding(10, 20, 10, 20);
            bottomLY.addView(btnSave, param1);
        }
        {
            Button btnShare = new Button(context);
            btnShare.setText("Share");
            btnShare.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            btnShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doShare();
                }
            });
            btnShare.setTextColor((Theme.colorNavigationBarButtonText));
            btnShare.setPadding(10, 20, 10, 20);
            bottomLY.addView(btnShare, param1);
        }
        mainLY.addView(bottomLY, paramWrap);

        // This sets the actual view.
        BART.BARTActivity.setContentView(mainLY);
    }

    // ----------------------------------------------------------------------------------------- setBackgroundImage
    public void setBackgroundImage(Uri backgroundImageURI) {
        // Takes the URI of a newly chosen image, or null to remove it. Null clears the image in
        // shareImage and empties the stored path; any other URI is handed to readAndSetBgImage.
        // Either way the Bkgnd button is enabled only when no image ended up loaded, options are
        // written and the preview is refreshed.
        backgroundImagePath = backgroundImageURI;
        if (backgroundImagePath == null) {
            shareImage.readAndSetBgImage(null, "", true);
            BART.ShareImageBkgdImagePath = "";
        }
        else
            shareImage.readAndSetBgImage(backgroundImagePath, "", true);
        bBackground.setEnabled(!shareImage.hasBgImage());
        BART.WriteOptions();
        imgView.setImageBitmap(shareImage.mBitmap);
        imgView.invalidate();
    }

    // ---------------------------------------------------------------------------------------------- doSave
    // Ask the user where to create the image document; the result arrives in the activity
    public void doSave() {
        // Only launches the system document picker, typed as JPEG with a suggested file name; no
        // bitmap is written here. Any exception while launching is reported as a permission alert.
        try {
            final Intent result = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            result.addCategory(Intent.CATEGORY_OPENABLE);
            result.setType("image/jpeg");
            result.putExtra(Intent.EXTRA_TITLE, "test.jpg");
            BART.BARTActivity.startActivityForResult(result, BART.REQUEST_WRITE_FILE_SAVE);
        } catch (Throwable ex) {
            BART.alert("Permission", "Permission not granted to save image: " + ex);
        }
    }

    // ------------------------------------------------------------------------------------------ doSaveImage
    public void doSaveImage(Uri _uri) {
        // Writes shareImage.mBitmap as a JPEG of quality 80 to the given content URI. compress
        // returning false gives an alert instead of the saved message; closing the buffered stream
        // flushes it and closes the stream from openOutputStream.
        try {
            OutputStream fout = BART.BARTActivity.getContentResolver().openOutputStream(_uri);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            boolean ok = shareImage.mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.close();
            if (ok)
                BART.msg("Image saved");
            else
                BART.alert("ShareImageView", "doSaveImage could not write the image");
        }
        catch (FileNotFoundException ex) {
            BART.alert("ShareImageView", "doSaveImage file not found: " + ex);
        }
        catch (IOException ex) {
            BART.alert("ShareImageView", "doSaveImage IOException: " + ex);
        }
    }

    // -------------------------------------------------------------------------------------------- doShare
    // Create an image file using the MediaStore and share it
    public void doShare() {
        try {
            // insertImage adds the bitmap to the shared image collection and returns its content
            // URI as a string, or null when it could not be inserted.
            String bitmapPath = MediaStore.Images.Media.insertImage(myContentResolver, shareImage.mBitmap, "Image Description", null);
            // On null the write permission is requested under REQUEST_WRITE_MEDIA_SHARE and
            // nothing is shared on this press.
            if (bitmapPath == null) {
                ActivityCompat.requestPermissions(BART.BARTActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, BART.REQUEST_WRITE_MEDIA_SHARE);
                return;
            }
            Uri bitmapUri = Uri.parse(bitmapPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
            // The chooser lets the user pick the receiving app; the editor is closed straight
            // after launching it.
            BART.BARTActivity.startActivity(Intent.createChooser(intent, "Share Image"));
            BART.returnToMainView();
        }
        catch (Throwable ex) {
            BART.alert("Permission", "Permission not granted to save image: " + ex);
        }
    }

    // ----------------------------------------------------------------------------------- Scaling listener
    private ScaleGestureDetector mScaleDetector;
    /**
     * Static, so one finger count is shared by all instances; dispatchTouchEvent sets it and
     * onScale reads it to choose text or margin scaling.
     */
    static int nbrFingers = 0;
    /**
     * Applies each pinch step reported by mScaleDetector to shareImage and refreshes the preview
     * after every step.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true accepts every pinch, so onScale receives all its steps.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Marks the gesture as a pinch so dispatchTouchEvent stops dragging until the next
            // down or up.
            bScaleDone = true;

            // If the user spreads two fingers then we add 'scaling' to the font size in float.
            if (nbrFingers == 2) {
                // Two fingers multiply the selected part's scale by this step's factor and clamp
                // it to 0.5 to 15: 1.2 times 1.1 gives 1.32, while 14 times 1.2 gives 16.8 and is
                // held at 15. The value setTextScale returns is what gets stored, so whatever
                // shareImage keeps becomes the saved factor.
                if (textOrReference == 0) {
                    BART.ShareImageTextScaleFactor *= detector.getScaleFactor();
                    BART.ShareImageTextScaleFactor = Math.max(0.5f, Math.min(BART.ShareImageTextScaleFactor, 15f));
                    BART.ShareImageTextScaleFactor = shareImage.setTextScale(BART.ShareImageTextScaleFactor, (textOrReference == 0));
                }
                else {
                    BART.ShareImageRefScaleFactor *= detector.getScaleFactor();
                    BART.ShareImageRefScaleFactor = Math.max(0.5f, Math.min(BART.ShareImageRefScaleFactor, 15f));
                    BART.ShareImageRefScaleFactor = shareImage.setTextScale(BART.ShareImageRefScaleFactor, (textOrReference == 0));
                }
            }
            else {
                // Any other finger count passes only this step's factor to setMarginScale; no
                // margin value is kept in this class.
                shareImage.setMarginScale(detector.getScaleFactor(), (textOrReference == 0)); // margin
            }

            // set the image
            imgView.setMinimumHeight(shareImage.viewHeight);
            imgView.setMaxHeight(shareImage.viewHeight);
            imgView.setImageBitmap(shareImage.mBitmap);
            imgView.invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
