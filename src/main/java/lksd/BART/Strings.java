package lksd.BART;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

//
// Read in the given strings asset file ("key text" per line)
// and set up to have this information for later use
//
public class Strings {

    /**
     * Shared across calls. A key read again replaces the earlier text.
     */
    public static Map<String, String> stringMap = new HashMap<>();

    public static void readStrings(Context cntx, String fileName)
    {
        InputStream is;
        BufferedReader br;
        try
        {
            is = BART.assets.open(fileName);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            while (( line = br.readLine()) != null)
            {
               if (!"".equals(line)) {
                   // Splits at the first space only, so the text may itself contain spaces. Lines
                   // with no space are logged and dropped, and blank lines are ignored.
                   String[] sargs = line.split(" ",2);
                   if (sargs.length == 2) {
                       stringMap.put(sargs[0],sargs[1]);
                   }
                   else {
                       // print failure
                       BART.debug("Failed to parse string " + line);
                   }
               }
            }
            is.close();
        }
        catch (IOException ex)
        {
            BART.msg("IOException on " + fileName + " asset " + ex);
        }
    }

    public static String getString(String sref, String sarg1, String sarg2, String sarg3)
    {
        String result = "";
        // An unknown key gives an empty string.
        if (stringMap.containsKey(sref))
            result = stringMap.get(sref);

        // The regex matches a literal backslash followed by the digit, so "\1" in the text becomes
        // sarg1. The arguments are quoted, so a $ or \ inside them is inserted as it stands.
        return result.replaceAll("\\\\1",Matcher.quoteReplacement(sarg1)).replaceAll("\\\\2", Matcher.quoteReplacement(sarg2)).replaceAll("\\\\3",Matcher.quoteReplacement(sarg3));
    }

    public static String getString(String sref, String sarg1, String sarg2)
    {
        String result = "";
        if (stringMap.containsKey(sref))
            result = stringMap.get(sref);

        return result.replaceAll("\\\\1",Matcher.quoteReplacement(sarg1)).replaceAll("\\\\2", Matcher.quoteReplacement(sarg2));
    }

    public static String getString(String sref, String sarg1)
    {
        String result = "";
        if (stringMap.containsKey(sref))
            result = stringMap.get(sref);

        return result.replaceAll("\\\\1",Matcher.quoteReplacement(sarg1));
    }

    public static String getString(String sref)
    {
        String result = "";
        if (stringMap.containsKey(sref))
            result = stringMap.get(sref);

        return result;
    }
}
