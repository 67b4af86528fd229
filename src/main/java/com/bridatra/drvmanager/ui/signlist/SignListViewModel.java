/*
 * Empty ViewModel that this fragment obtains; it holds no state.
 */
package com.bridatra.drvmanager.ui.signlist;

import androidx.lifecycle.ViewModel;

public class SignListViewModel extends ViewModel {

}
