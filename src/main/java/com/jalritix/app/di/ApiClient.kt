package com.jalritix.app.di

import javax.inject.Qualifier

/** Cliente con autenticador de refresco de token. */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApiClient
