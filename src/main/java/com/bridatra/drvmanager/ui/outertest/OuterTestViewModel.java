/*
 * Empty ViewModel that OuterTestFragment obtains; it declares no state or methods.
 */
package com.bridatra.drvmanager.ui.outertest;

import androidx.lifecycle.ViewModel;

public class OuterTestViewModel extends ViewModel {
}
