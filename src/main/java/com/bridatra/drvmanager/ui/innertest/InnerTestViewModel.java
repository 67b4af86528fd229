/*
 * Empty ViewModel with no state or methods of its own.
 */
package com.bridatra.drvmanager.ui.innertest;

import androidx.lifecycle.ViewModel;

public class InnerTestViewModel extends ViewModel {
}
