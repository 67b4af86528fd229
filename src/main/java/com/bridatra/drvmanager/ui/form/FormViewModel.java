/*
 * Empty ViewModel with no state or methods of its own.
 */
package com.bridatra.drvmanager.ui.form;

import androidx.lifecycle.ViewModel;

public class FormViewModel extends ViewModel {
}
