/*
 * Copies a bundled asset named fileNameOrig to outputFile with one read and one write, logging any
 * IOException. The buffer is sized by available(), so the copy relies on that call and the single
 * read returning the whole asset. The output stream is closed again in finally, so it is closed
 * even when the copy fails.
 */
package lksd.BART;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CreateFromAssets {
    public void copyFileFromAssets(String fileNameOrig, File outputFile){
        InputStream ins = null;
        OutputStream outs = null;
        try {
            ins = BART.assets.open(fileNameOrig);
            outs = new FileOutputStream(outputFile);
            int size = ins.available();
            byte[] buf = new byte[size];
            ins.read(buf);
            outs.write(buf);
            ins.close();
            outs.close();
        } catch (IOException ex) {
            Logger.getLogger(CreateFromAssets.class.getName()).log(Level.SEVERE, null, ex);
        }finally{
            try {
                if (outs != null) {
                    outs.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CreateFromAssets.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
