package com.jalritix.app.ui.theme

import androidx.compose.material3.Typography

// Tipografía de Material 3 por defecto.
internal val Typography = Typography()
