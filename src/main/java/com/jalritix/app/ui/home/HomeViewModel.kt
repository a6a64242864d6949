package com.jalritix.app.ui.home

/**
 * Polling interval as a Long; 30_000 milliseconds is 30 seconds.
 */
private const val INTERVALO_SONDEO = 30_000L
