package lksd.BART;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 *  Glossary for a particular translation
 */

public class Glossary 
{

	/*
	 *  Map glossary word to ArrayList of packed book nbrs + word number indices where
	 *  found in hypertext mode (retain verse relationships)
	 */
	Map<String,ArrayList> glsry = null;

			
	/*
	 *  Constructor: reads in glossary
	 */
	public Glossary(File srcDir, String version)
	{
		glsry = new HashMap<String,ArrayList>();

		readGlossary(srcDir, version);
	}

	/*
	 *  Read in glossary data structure 
	 */
	void readGlossary(File srcDir, String version) 
	{
		
		// The file is named after the version in srcDir. If it is missing, the map stays empty and
		// hasGlossary returns false.
		File glsryFile = new File(srcDir, version + "Glossary");
		FileInputStream fis = null;
		if (glsryFile.exists()) 
		{
			try 
			{
				fis = new FileInputStream(glsryFile);
				DataInputStream dis = new DataInputStream(fis);
				
				// The loop exits only through an exception. EOFException marks the normal end of
				// the data.
				for (;;) 
				{
					String glsryWord = dis.readUTF();
					if (glsryWord == null) 
					{
						break;
					}
					ArrayList<Integer> wordIndices = new ArrayList<Integer>();
					
					// indices for a word are terminated by 0xffff
					for (int index = dis.readUnsignedShort();
					     index != 0xffff;
					     index = dis.readUnsignedShort()) 
					{	
						wordIndices.add(index);	
					}
					// If a word appears twice, its later list replaces the earlier one.
					glsry.put(glsryWord, wordIndices);
				}
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (EOFException e) 
			{

			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if (fis != null)
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}		
	}
	
	public boolean hasGlossary()
	{
		return (glsry!=null && glsry.size()>0);
	}

	public boolean exists(String glsryWord)
	{
		return (glsry.containsKey(glsryWord));
	}
	
	/*
	 * Return list of glossary entries that have the same first 3 characters as glsryTarget_in
	 */
	public ArrayList<String> getFuzzyEntries(String glsryTarget_in)
	{
		// Targets shorter than 3 characters return null rather than an empty list.
		if (glsryTarget_in.length() < 3)
		{
			return null;
		}
		
		ArrayList<String> matches = new ArrayList<String>();
				
		String target = glsryTarget_in.substring(0, 3);
		
		Set<String> keys = glsry.keySet();
		
		Iterator<String> iterator = keys.iterator();
		
		String next;
		
		while (iterator.hasNext())
		{
			next = iterator.next();
			// The match is case-sensitive, and the results come back in hash-map order, not
			// sorted.
			if (next.length() >= 3 && next.substring(0, 3).equals(target))
			{
				matches.add(next);		
			}
		}

		return matches;
	}
	
	/*
	 * Return list of word indices matching glsryWord if such exists
	 */
	public ArrayList<Integer> entry( String glsryWord)
	{
		// Returns null when the word has no entry.
		if (glsry.containsKey(glsryWord))
		{
			return glsry.get(glsryWord);
		}
		return null;
	}
	
}
