/*
 * Paints a per-version PNG border as the background of a LinearLayout and pads the content inside
 * it. On each size change, onSizeChanged calls setBorder. setBorder picks a portrait or landscape
 * file through getBorderFile and loads it with readBorderImage into the border field. It then
 * draws that image onto a view-sized bitmap over the theme background and sets padding from the
 * version's margin percentages. When the version hides borders, the file is missing or loading
 * fails, the plain theme background colour is used instead.
 */
package lksd.BART;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.LinearLayout;

import java.io.File;
import java.util.logging.Level;

public class TextBorder extends LinearLayout
{
    public File borderFile = null;
	public Bitmap border = null;
    Bitmap bmp;
	private boolean bLandscape = false;
    private Version v = null;
    public int borderTopBottomMargin = 0;
    public int borderLeftRightMargin = 0;
    /**
     * Heights outside 1 to 5000 pixels make setBorder return early.
     */
    final int maxHeight = 5000;


    public TextBorder(Context context)
    {
        super(context);
    }

    //
    // reading in the png border
    // call during init
    //
    void setBorder(Version val) {
    	//
     	// moving layout stuff out of readBorderImage
      	//
    	boolean ok = true;
		// Kept so onSizeChanged can rebuild the border for the same version at the new size.
		v = val;

        BART.trace("setBorder", "width=" + getWidth());

		// Margins start at zero so every failure path ends with no padding.
		borderTopBottomMargin = 0;
		borderLeftRightMargin = 0;

		if( v != null)
		{
			borderFile = getBorderFile(v);

            if (!InterDisplay.getInterDisplay(v.version).bDisplayBorder)
            {
                ok = false;
            } else {


                // A missing file is handled like having no file, which leads to the theme-colour
                // fallback.
                if (borderFile != null && !borderFile.exists())
                {
                    borderFile = null;
                }
        		int topHeight = getHeight();
        		int bottomHeight = getHeight();		//Should be the same
        		// Returning here skips padding, measuring and background changes, so a view that
        		// is not yet sized keeps its current look.
        		if (topHeight <= 0 || topHeight > maxHeight || bottomHeight <= 0|| bottomHeight > maxHeight) { return; }

        	    if(borderFile != null)
        	    {
                    readBorderImage(topHeight);		//read in the border image, dependant on layout height and width

        	        if( border != null)
        	        {
        				Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        				bmp = Bitmap.createBitmap(getWidth(), topHeight, conf);

                		Canvas canvas = new Canvas(bmp);
                		// The border image is scaled to this same size, so the theme colour shows
                		// only through its transparent pixels.
                		bmp.eraseColor(Theme.colorBackground);
        				canvas.drawBitmap(border, 0f, 0f, null);                                    // write border onto empty bitmap

        				setBackgroundDrawable(new BitmapDrawable(bmp));					            // write bitmap image to background

        				BART.trace("TextBorder","setBorder bmp height=" + bmp.getHeight());
                		// borderMargin[0] is the percentage for the shorter side and
                		// borderMargin[1] for the longer side. For example, a 1000x1600 view with
                		// {5,3} gets 50 and 48 pixels, and a 1600x1000 view gets 48 and 50.
                		if(getHeight() >= getWidth())	                                            // Layout size may exceed bitmap size, update margins
        				{
        					borderLeftRightMargin = getWidth() * v.borderMargin[0] / 100;
        					borderTopBottomMargin = getHeight() * v.borderMargin[1] / 100;
        				}

        				else
        				{
        					borderLeftRightMargin = getWidth() * v.borderMargin[1] / 100;
        					borderTopBottomMargin = getHeight() * v.borderMargin[0] / 100;
        				}

        				ok = true;

        			}
        	        else
        	        {
        	        	ok = false;
        	        }
                }
                else
                {
                   	ok = false;
                }
            }

            if(BART.bDebugInfo)
            {
                BART.debug("TextBorder","TextBorder " + v.version + " setBorder width=" + (getWidth()-borderLeftRightMargin*2) + " height=" + (getHeight()-borderTopBottomMargin*2), Level.INFO);
            }

		}
		else
        {
        	ok = false;
        }

        setPadding(borderLeftRightMargin, borderTopBottomMargin, borderLeftRightMargin, borderTopBottomMargin);

        // Measures again at the current exact size so the children pick up the new padding before
        // the layout pass.
        measure(MeasureSpec.makeMeasureSpec(getWidth(),   MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));

        if(BART.bDebugInfo)
        {
        	BART.debug(BART.class.getName() + " setBorder", "Requesting layout", Level.INFO);
        }

        requestLayout();

        if(!ok)
        {
        	setBackgroundResource(0);
            setBackgroundColor(Theme.colorBackground);
       }
    }

	public File getBorderFile(Version v)
	{
		if (v == null) { return null; }

		String fileName =   v.version + "border.png";									// portrait is default

		bLandscape = false;

		// A square view counts as portrait.
		if(this.getWidth() > this.getHeight()) {
			fileName =  v.version + "borderLandscape.png";								// landscape
			bLandscape = true;
		}
		return new File(v.versionRoot, fileName);
	}

    @Override
    public void onSizeChanged(int width, int height, int oldW, int oldH)
    {
        BART.trace("TextBorder onSizeChanged", "width="+width + " height=" + height);
    	if(BART.bDebugInfo && v != null)
    	{
    		BART.debug("BART TextBorder","TextBorder " + v.version + " onSizeChanged width=" + width + " height=" + height, Level.INFO);
    	}

    	super.onSizeChanged(width, height, oldW, oldH);
    	// Runs again on every size change, so rotating the view switches files and recomputes the
    	// margins.
    	setBorder(v);
    }

    public void readBorderImage(int borderHeight)
    //--- Bitmap that stores the text border image, scaled to the layout width and the given height
    //	If border fails to load, the text is shown on the theme background colour

    {
        BART.trace("TextBorder", "TextBorder readBorderImage height="+borderHeight);
  		if(borderHeight > 0 && getWidth() > 0)
        {
        	BitmapFactory.Options opts = new BitmapFactory.Options();
        	opts.outHeight = borderHeight;
        	opts.outWidth = getWidth();
        	opts.inJustDecodeBounds = true;
        	// Decodes at full resolution; the result is scaled to the view width and the requested
        	// height afterwards.
        	opts.inSampleSize=1;
        	opts.inJustDecodeBounds = false;
        	try
            {
        		border = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(borderFile.getAbsolutePath(), opts),
        				getWidth(),
        				borderHeight ,
        				true);

            }
            catch (Throwable ex) {
            	// Any error while decoding or scaling leaves border null, which sends setBorder to
            	// the background-colour path.
            	BART.msg("***** Cannot read border image: " + ex);
            	border = null;
            }
        }
        else
        {
			border = null;
        }
    }
}
