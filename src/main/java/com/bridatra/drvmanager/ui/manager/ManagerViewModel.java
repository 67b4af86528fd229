/*
 * Empty ViewModel with no state or methods of its own.
 */
package com.bridatra.drvmanager.ui.manager;

import androidx.lifecycle.ViewModel;

public class ManagerViewModel extends ViewModel {
}
