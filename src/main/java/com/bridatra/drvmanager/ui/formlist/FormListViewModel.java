/*
 * Empty ViewModel with no state or methods of its own.
 */
package com.bridatra.drvmanager.ui.formlist;

import androidx.lifecycle.ViewModel;

public class FormListViewModel extends ViewModel {
}
