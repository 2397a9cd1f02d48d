package com.mobfox.android.core

import android.app.Activity

/** Plays one of the MobFox SDK's own activities in the tests. */
class CoreActivity : Activity()
