package lksd.BART;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.logging.Level;

/**
 * Images named in verse text (\img) are kept with the version's audio, in its "<version>Sound"
 * folder.
 */
public class BARTImage {

	/**
	 * Reads the image at path, for example "ABCSound/map.jpg", from the audio folder or, like an
	 * audio file, from the other storage folders, and scales it to width pixels keeping its
	 * proportions. Returns null when the file is missing or cannot be decoded.
	 */
	static Bitmap getBitmap(String path, int width) {
		File imageFile = new File(BART.audioFileRoot, path);
		if (!imageFile.exists())
			imageFile = Player.findAudioFile(path);
		if (imageFile == null) {
			BART.debug("BARTImage getBitmap", "Cannot find image " + path, Level.WARNING);
			return null;
		}
		Bitmap b = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
		if (b == null) {
			BART.debug("BARTImage getBitmap", "Cannot read image " + imageFile.getAbsolutePath(), Level.WARNING);
			return null;
		}
		// Height follows the image's aspect ratio: width 400 with a 1000x500 image gives 200.
		int height = Math.max(1, width * b.getHeight() / b.getWidth());
		return Bitmap.createScaledBitmap(b, width, height, true);
	}
}
