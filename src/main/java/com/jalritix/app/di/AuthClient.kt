package com.jalritix.app.di

import javax.inject.Qualifier

/** Cliente sin autenticador de refresco (para login/registro). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class AuthClient
