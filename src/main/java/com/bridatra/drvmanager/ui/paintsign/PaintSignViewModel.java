/*
 * Empty lifecycle ViewModel for the signature screen; it declares no state.
 */
package com.bridatra.drvmanager.ui.paintsign;

import androidx.lifecycle.ViewModel;

public class PaintSignViewModel extends ViewModel {
}
