/*
 * Empty view model that the settings fragment obtains; it holds no state.
 */
package com.bridatra.drvmanager.ui.setting;

import androidx.lifecycle.ViewModel;

public class SettingViewModel extends ViewModel {
}
