/*
 * Polls, while the app is in the foreground, the reported payments of the session's active company
 * every 30 seconds, and posts notifications for state changes and newly issued invoices. onStart
 * collects the session as a distinct active-company id (null when logged out), and collectLatest
 * cancels the running polling loop whenever that id changes. Each loop holds its own previous
 * snapshots, so a company switch starts again from a silent baseline. onStop cancels the
 * collector, and each notification opens the payment's detail deep link.
 */
package com.jalritix.app.core.notificaciones

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.jalritix.app.MainActivity
import com.jalritix.app.R
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.repository.CreditosRepository
import com.jalritix.app.ui.navigation.Routes

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Sondea en primer plano los pagos reportados de la empresa activa para avisar los cambios
 * de estado y las facturas emitidas. Se compara la foto de estados contra el sondeo
 * anterior —la primera pasada es línea base y no notifica nada—.
 */
@Singleton
class ObservadorPagos @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sessionManager: SessionManager,
    private val creditosRepository: CreditosRepository,
) : DefaultLifecycleObserver {

    private var trabajo: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onStart(owner: LifecycleOwner) {
        // Without this guard, a repeated onStart would start a second collector, and each payment
        // change would be notified twice.
        if (trabajo?.isActive == true) return
        trabajo = scope.launch {
            sessionManager.session
                .map { if (it.isLoggedIn) it.empresaActivaId else null }
                .distinctUntilChanged()
                .collectLatest { empresaId -> if (empresaId != null) sondear(empresaId) }
        }
    }

    /**
     * Cancelling discards the loop's snapshots, so the next onStart begins with a new baseline
     * that notifies nothing.
     */
    override fun onStop(owner: LifecycleOwner) {
        trabajo?.cancel()
        trabajo = null
    }

    private suspend fun sondear(empresaId: String) {
        var estadosPrevios: Map<String, String>? = null
        var facturasPrevias: Map<String, Boolean>? = null
        while (currentCoroutineContext().isActive) {
            // A thrown failure or a failed result leaves both snapshots unchanged, so the next
            // poll compares against the last successful fetch and the loop keeps running.
            runCatching {
                creditosRepository.pagos(empresaId).onSuccess { pagos ->
                    estadosPrevios?.let { previos ->
                        for (pago in CambiosPago.transiciones(previos, pagos)) {
                            val (titulo, texto) = CambiosPago.mensaje(pago)
                            notificar(pago, titulo, texto, pago.id.hashCode())
                        }
                    }
                    facturasPrevias?.let { previos ->
                        for (pago in CambiosPago.facturasEmitidas(previos, pagos)) {
                            val (titulo, texto) = CambiosPago.mensajeFactura(pago)
                            // XOR with MASK_FACTURA gives the invoice notice a different id from
                            // the state notice for the same payment, so neither replaces the
                            // other. For example, a hash of 0 gives id 0 for the state notice and
                            // 0xFAC for the invoice notice.
                            notificar(pago, titulo, texto, pago.id.hashCode() xor MASK_FACTURA)
                        }
                    }
                    // Snapshots are replaced only after a successful fetch. On the first success
                    // the previous maps are null, so nothing is notified and only the baseline is
                    // stored.
                    estadosPrevios = pagos.associate { it.id to it.estado }
                    facturasPrevias = pagos.associate { it.id to (it.facturaNumero != null) }
                }
            }
            delay(INTERVALO_SONDEO_PAGOS)
        }
    }

    private fun notificar(pago: PagoReportado, titulo: String, texto: String, notifId: Int) {
        val manager = NotificationManagerCompat.from(context)
        if (!manager.areNotificationsEnabled()) return

        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(Routes.deeplinkPagoDetalle(pago.id)),
            context,
            MainActivity::class.java,
        )
        // The notification id is used as the request code, so each notice gets its own
        // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it when the same id is reposted.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notifId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, ObservadorPagos.CANAL_PAGOS)
            .setSmallIcon(R.drawable.ic_notificacion_recordatorio)
            .setContentTitle(titulo)
            .setContentText(texto)
            .setStyle(NotificationCompat.BigTextStyle().bigText(texto))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // Any exception from notify is dropped, so one failed post does not end the polling loop.
        runCatching { manager.notify(notifId, notification) }
    }

    companion object {
        /** Canal de notificaciones de pagos. */
        const val CANAL_PAGOS = "pagos"
        /**
         * Time between polls, in milliseconds.
         */
        private const val INTERVALO_SONDEO_PAGOS = 30_000L
        private const val MASK_FACTURA = 0xFAC
    }
}
