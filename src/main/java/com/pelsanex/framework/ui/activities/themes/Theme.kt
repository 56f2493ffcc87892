/*
 * One theme of the picker: the preview image, whether it is free, and the style that
 * setCurrentTheme stores.
 */
package com.pelsanex.framework.ui.activities.themes

import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes

data class Theme(@DrawableRes val themeImage: Int, val free: Boolean, @StyleRes val style: Int)
