/*
 * Callbacks that pass a number string, or a clicked view with its position.
 */
package org.weldaza.marshalone.event_interfaces;

import android.view.View;

public interface ButtonEvent {
    void onAddNumber(String number);
    void onButtonClick(View v, int position);
}
