/*
 * Callback reporting that the item at a position was checked or unchecked.
 */
package com.tools.ringtones.tamilringfeee.listener;

public interface OnItemCheckedListener {

    void onItemChecked(int position, boolean checked);
}
