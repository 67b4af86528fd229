/*
 * Empty ViewModel that FinelTestFragment obtains scoped to itself.
 */
package com.bridatra.drvmanager.ui.fineltest;

import androidx.lifecycle.ViewModel;

public class FinelTestViewModel extends ViewModel {
}
