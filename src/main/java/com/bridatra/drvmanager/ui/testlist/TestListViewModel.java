/*
 * Empty ViewModel with no fields or methods; it holds no state.
 */
package com.bridatra.drvmanager.ui.testlist;

import androidx.lifecycle.ViewModel;

public class TestListViewModel extends ViewModel {

}
