package lksd.BART;

/**
 * Implementers receive the list positions a dragged row came from and was dropped on.
 */
public interface DropListener {
	public void onDrop(int from, int to);
}
