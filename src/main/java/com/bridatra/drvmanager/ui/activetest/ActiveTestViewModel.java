package com.bridatra.drvmanager.ui.activetest;

import androidx.lifecycle.ViewModel;

/**
 * Holds no state. The fragment obtains an instance but reads nothing from it.
 */
public class ActiveTestViewModel extends ViewModel {
    // TODO: Implement the ViewModel
}
