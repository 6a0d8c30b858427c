/*
 * Callback for a click on the list item at a position.
 */
package com.tools.ringtones.tamilringfeee.listener;

public interface OnPositionClickListener {

    void onPositionClick(int pos);
}
