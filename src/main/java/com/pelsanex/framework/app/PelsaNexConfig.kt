package com.pelsanex.framework.app

import android.app.Activity

object PelsaNexConfig {
    /**
     * The screen that the splash opens and that a theme change restarts at; the app sets it.
     */
    lateinit var firstActivity: Class<out Activity>
}
