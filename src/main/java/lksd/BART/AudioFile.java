package lksd.BART;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The audio folders on the device: each "<version>Sound" folder in the storage folders is a group,
 * and the books of its mp3 files are its children, with their sizes.
 */
public class AudioFile {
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

		public ChildEntry(String book,long size)
		{
			this.book=book;
			this.size=size;
		}
		
	}
	
	// An audio file is the book, its three-digit chapter and ".mp3", as Player names it: "Gen012.mp3"
	private static final Pattern patternAudioFile = Pattern.compile("^(.+)[0-9]{3}\\.mp3$");

	ArrayList<GroupEntry> groupList=new ArrayList<GroupEntry>();
	
	public AudioFile()
	{
		groupList=new ArrayList<GroupEntry>();

		// Audio is downloaded to audioFileRoot, which need not be one of the storage folders.
		ArrayList<String> stgePaths=new ArrayList<String>(BART.secStgeAryList);
		if (BART.audioFileRoot != null && !stgePaths.contains(BART.audioFileRoot.getAbsolutePath()))
			stgePaths.add(BART.audioFileRoot.getAbsolutePath());

		for (String stgePath:stgePaths)
		{
			File[] listOfFolders=(new File(stgePath)).listFiles();
			if (listOfFolders == null)
				continue;

			for (File folder:listOfFolders)
			{
				// The name is a three-letter version and "Sound", as AudioFileManagement reads it back.
				if (!folder.isDirectory() || !folder.getName().endsWith("Sound") || folder.getName().length() != 8)
					continue;

				Map<String,Long> bookSize=new HashMap<String,Long>();
				File[] listOfFiles=folder.listFiles();

				// An unreadable folder still yields a group with no children.
				if (listOfFiles != null)
				{
					for (File iFile:listOfFiles)
					{
						Matcher m=patternAudioFile.matcher(iFile.getName());
						if (iFile.isFile() && m.matches())
						{
							String book=m.group(1);
							bookSize.put(book,(bookSize.containsKey(book) ? bookSize.get(book) : 0L)+iFile.length());
						}
					}
				}
				ArrayList<ChildEntry> cList = new ArrayList<ChildEntry>();
				long size=0;

				// The TreeSet orders children alphabetically.
				for (String bookName : new TreeSet<String>(bookSize.keySet()))
				{
					cList.add(new ChildEntry(bookName,bookSize.get(bookName)));
					size=size+bookSize.get(bookName);
				}

				groupList.add(new GroupEntry(folder,cList,size));
			}
		}
	}
	
	public GroupEntry getGroup(int groupPosition) {
		return(groupList.get(groupPosition) );
	}

	public ChildEntry getChild(int groupPosition, int childPos) {
		return(groupList.get(groupPosition).childList.get(childPos));
	}

	public ArrayList<ChildEntry> getChildren(int groupPosition)
	{
		return(groupList.get(groupPosition).childList);
	}
}
