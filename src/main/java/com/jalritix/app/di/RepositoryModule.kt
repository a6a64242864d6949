/*
 * Tells Hilt which data-layer class to inject wherever one of seven domain repository interfaces
 * is requested, all in the application-wide SingletonComponent. The abstract @Binds methods have
 * no body. Dagger builds each implementation through its own injectable constructor and hands it
 * out under the interface type.
 */
package com.jalritix.app.di

import com.jalritix.app.data.repository.ActualizacionRepositoryImpl
import com.jalritix.app.data.repository.AuthRepositoryImpl
import com.jalritix.app.data.repository.CreditosRepositoryImpl
import com.jalritix.app.data.repository.EmpresaRepositoryImpl
import com.jalritix.app.data.repository.MiembrosRepositoryImpl
import com.jalritix.app.data.repository.RetencionRepositoryImpl
import com.jalritix.app.data.repository.TerminosRepositoryImpl
import com.jalritix.app.domain.repository.ActualizacionRepository
import com.jalritix.app.domain.repository.AuthRepository
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.domain.repository.EmpresaRepository
import com.jalritix.app.domain.repository.MiembrosRepository
import com.jalritix.app.domain.repository.RetencionRepository
import com.jalritix.app.domain.repository.TerminosRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class RepositoryModule {

    @Binds @Singleton
    abstract fun bindAuthRepository(impl: AuthRepositoryImpl): AuthRepository

    @Binds @Singleton
    abstract fun bindEmpresaRepository(impl: EmpresaRepositoryImpl): EmpresaRepository

    @Binds @Singleton
    abstract fun bindActualizacionRepository(impl: ActualizacionRepositoryImpl): ActualizacionRepository

    @Binds @Singleton
    abstract fun bindCreditosRepository(impl: CreditosRepositoryImpl): CreditosRepository

    @Binds @Singleton
    abstract fun bindMiembrosRepository(impl: MiembrosRepositoryImpl): MiembrosRepository

    @Binds @Singleton
    abstract fun bindRetencionRepository(impl: RetencionRepositoryImpl): RetencionRepository

    /**
     * A new repository needs one more method like these, with the implementation as its only
     * parameter and the interface as its return type.
     */
    @Binds @Singleton
    abstract fun bindTerminosRepository(impl: TerminosRepositoryImpl): TerminosRepository
}
