/*
 * Empty lifecycle ViewModel for the quit screen; it declares no state.
 */
package com.bridatra.drvmanager.ui.quit;

import androidx.lifecycle.ViewModel;

public class QuitViewModel extends ViewModel {
}
