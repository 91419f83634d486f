package com.velmeza.tradelinkea.utils

/** One colour theme of ThemeHelper.themes; every colour is "#RRGGBB". */
data class AppTheme(
    val name: String,
    val primaryColor: String,
    val secondaryColor: String,
    val backgroundColor: String,
    val backgroundGradientStart: String,
    val backgroundGradientEnd: String,
    val cardBackgroundColor: String,
    val textPrimaryColor: String,
    val textSecondaryColor: String,
    val accentColor: String
)
