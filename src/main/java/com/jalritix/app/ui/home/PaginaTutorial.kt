package com.jalritix.app.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

// Data class: holds one page of the tutorial — what icon, title, and description to show
internal data class PaginaTutorial(
    val icono: ImageVector?,
    val titulo: String,
    val descripcion: String
)
