package com.torrovo.osmo.ui
