/*
 * Callback reporting which menu option was chosen, identified by an int.
 */
package com.valrabex.android.Interfaces;

public interface MenuListener {

    void onOptionSelected(int option);
}
