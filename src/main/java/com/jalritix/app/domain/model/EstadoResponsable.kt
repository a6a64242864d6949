package com.jalritix.app.domain.model

// Estado del responsable legal de una empresa.
