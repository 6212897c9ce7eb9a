/*
 * Holds one context-menu row's label and the drawable resource id of its icon, as read by
 * ContextMenuAdapter.
 */
package lksd.BART;

public class CtxMenuItemData {

    String text;
    int icon;
}
