/*
 * Empty view model obtained by the share-test fragment; it holds no state.
 */
package com.bridatra.drvmanager.ui.sharetest;

import androidx.lifecycle.ViewModel;

public class ShareTestViewModel extends ViewModel {
}
