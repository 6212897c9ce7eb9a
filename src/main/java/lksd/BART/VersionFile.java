/*
 * Builds a two-level summary of storage folders: each group is a folder, and its children are
 * version names with the number and total bytes of files that match them. The constructor does all
 * the work, walking every path in BART.secStgeAryList and adding a group only when at least one
 * version marker file exists there. The accessors then read groups and children by position.
 */
package lksd.BART;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class VersionFile {
	public class GroupEntry
	{
		File   file;
		ArrayList<ChildEntry> childList;
		long   size;

		public GroupEntry(File file,ArrayList cList,long size)
		{
			this.file=file;
			this.childList=cList;
			this.size=size;
		}

	}

	public class ChildEntry
	{
		String book;
		long   size;
		int    nbrEntries;

		public ChildEntry(String book,long size,int nbr)
		{
			this.book=book;
			this.size=size;
			this.nbrEntries=nbr;
		}
		
	}
	
	ArrayList<GroupEntry> groupList=new ArrayList<GroupEntry>();
	
	public VersionFile()
	{
		groupList=new ArrayList<GroupEntry>();
		Map<String,Integer> fileStge=new HashMap<String,Integer>();
		Map<String,Long>    sizeStge=new HashMap<String,Long>();
		
		for (String stgePath:BART.secStgeAryList)
		{
			Map<String,Integer> bookHits=new HashMap<String,Integer>();
			Map<String,Long>    bookSize=new HashMap<String,Long>();
			
			for (String vName:BART.versionName)
			{
				// A version name is kept for this folder only when its "<name>Version.txt" marker
				// exists here, and it starts with zero hits and zero bytes.
				if ( (new File(stgePath,vName+"Version.txt")).exists())
				{
					bookHits.put(vName,0);
					bookSize.put(vName,new Long(0) );
				}
			}
			if (bookHits.size()>0)
			{
				File folder=new File(stgePath);
				File[] listOfFiles=folder.listFiles();

				if (listOfFiles != null) 
				{
				    for (int i = 0; i < listOfFiles.length; i++) 
				    {
				      // Directories are skipped, and a file is matched on its first three
				      // characters, so only three-character version names can ever gain hits; e.g.
				      // a 200-byte "abc1.dat" adds 1 hit and 200 bytes to "abc".
				      if (listOfFiles[i].isDirectory() ) {}
				      else if ( (listOfFiles[i].getName().length()>3) && (bookHits.containsKey(listOfFiles[i].getName().substring(0,3)) ) )
				      {
				    	  File   iFile=listOfFiles[i];
				    	  String iName=iFile.getName().substring(0,3);
				    	  bookHits.put(iName,bookHits.get(iName)+1);
				    	  bookSize.put(iName,bookSize.get(iName)+iFile.length());
 				      }
				    }
				}
				ArrayList<ChildEntry> cList = new ArrayList<ChildEntry>();
			    long size=0;

				// The TreeSet orders children alphabetically, and the group size is the sum of the
				// child sizes.
				for (String bookName : new TreeSet<String>(bookHits.keySet()))
				{
					cList.add(new ChildEntry(bookName,bookSize.get(bookName),bookHits.get(bookName))  );
					size=size+bookSize.get(bookName);
				}

				GroupEntry gEntry= new GroupEntry(new File(stgePath),cList,size);
				groupList.add(gEntry);
			}
		}
	}
	
	/**
	 * Positions follow the order in which folders were added, and an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public GroupEntry getGroup(int groupPosition) {
		return(groupList.get(groupPosition) );
	}

	public ChildEntry getChild(int groupPosition, int childPos) {
		return(groupList.get(groupPosition).childList.get(childPos));
	}

	public boolean hasChildren(int groupPosition) {
		return(groupList.get(groupPosition).childList.size() != 0);
	}
	
	public ArrayList<ChildEntry> getChildren(int groupPosition)
	{
		// Returns the group's own list rather than a copy, so changes to it alter this object.
		return(groupList.get(groupPosition).childList);
	}
}
