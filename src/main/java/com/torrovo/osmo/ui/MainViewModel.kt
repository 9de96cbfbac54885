package com.torrovo.osmo.ui

import android.app.Application
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider

/**
 * ViewModel for Main activity
 * No logic for now
 */
class MainViewModel(application: Application, viewModelProvider: ViewModelProvider = ViewModelProvider())
    : BaseViewModel(application, viewModelProvider)
