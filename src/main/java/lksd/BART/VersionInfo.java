/*
 * Reads the settings file "<version>Version.txt" from the folder that
 * BART.BARTActivity.getVersionFolder returns, and sets three flags. The flags record whether the
 * content is a book, whether it is a song book, and whether the version uses the new verse file
 * format. Each flag stays false if no folder is returned, the file is absent, or reading fails.
 */
package lksd.BART;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class VersionInfo
{
	// Instance variables
	boolean bBook = false ;
	boolean bSongBook = false ;
	boolean bNewVerseFormat = false ;

	//^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^ Constructor ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
	public VersionInfo(String version)
	{
		File		VersionRoot ;
		InputStream is = null ;
		File		file ;

		VersionRoot = BART.BARTActivity.getVersionFolder(version+ "Version.txt") ;
		if (VersionRoot == null){
			BART.debug("BART VersionInfo", "VersionRoot is null", Level.INFO);
			return ;
		}

		file = new File( VersionRoot, version + "Version.txt" ) ;

		if(file.exists()) {
		try {
			is = new FileInputStream(file) ;
			is.available();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;

			// The first line is skipped
			line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("ContentType=")){
					// Offset 12 is the length of "ContentType=", so the value is tested in place;
					// a "Song Book" value sets both bBook and bSongBook.
					bBook = line.startsWith("Book", 12) || (
							line.length() > 16 && line.startsWith("Song Book", 12));
					bSongBook = line.length() > 16 && line.startsWith("Song Book", 12);
				}else if (line.startsWith("NewVerseFileFormat=")){
					// Takes the four characters after the 19-character key.
					// "NewVerseFileFormat=true" gives "true" and sets the flag; "...=false" gives
					// "fals" and leaves it false.
					bNewVerseFormat = line.substring(19,23).equals("true");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the stream whether parsing finishes or an IOException
			// was caught.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		}
	}
}
