/*
 * Single-method callback that receives an int index through onRemove.
 */
package lksd.BART;

public interface RemoveListener {
	public void onRemove(int index);
}
