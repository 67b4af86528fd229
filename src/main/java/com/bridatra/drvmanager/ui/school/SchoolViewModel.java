/*
 * Empty lifecycle ViewModel for the school screen; it declares no state.
 */
package com.bridatra.drvmanager.ui.school;

import androidx.lifecycle.ViewModel;

public class SchoolViewModel extends ViewModel {
}
