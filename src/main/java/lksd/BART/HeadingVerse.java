package lksd.BART;

/**
 * Pairs a verse number with the index of its first heading word; both start at 0.
 */
public class HeadingVerse {
	int ptr = 0;  /* points to first word in verse */
	int verseNbr = 0;
}
