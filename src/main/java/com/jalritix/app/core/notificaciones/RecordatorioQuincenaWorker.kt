package com.jalritix.app.core.notificaciones

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.jalritix.app.MainActivity
import com.jalritix.app.R
import com.jalritix.app.core.prefs.NotificacionesPrefs
import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.repository.RetencionRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

/**
 * Muestra el recordatorio de cierre de quincena, como mucho una vez por
 * día, si el usuario lo activó, con las retenciones pendientes de la
 * empresa activa.
 */
@HiltWorker
class RecordatorioQuincenaWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val sessionManager: SessionManager,
    private val notificacionesPrefs: NotificacionesPrefs,
    private val retencionRepository: RetencionRepository,
) : CoroutineWorker(context, params) {

    /**
     * Every early exit returns success, so WorkManager never retries those cases; only a failed
     * summary lookup asks for a retry.
     */
    override suspend fun doWork(): Result {
        // Si el recordatorio está apagado, no hay nada que hacer.
        if (!notificacionesPrefs.recordatorioActivo()) return Result.success()

        // One date feeds the period, the fortnight number, the closing day and the stored day, so
        // all of them agree.
        val hoy = CalculoRetencion.hoyVenezuela()
        val ultimoDiaNotificado = notificacionesPrefs.ultimoDiaNotificado()
        if (!RecordatorioQuincena.debeNotificar(hoy, ultimoDiaNotificado)) {
            // Hoy no toca notificar: nada que hacer.
            return Result.success()
        }

        // El recordatorio muestra lo pendiente de la empresa activa, así
        // que necesita una sesión con empresa seleccionada; si no la hay,
        // termina sin tocar el registro de "día ya notificado".
        val sesion = sessionManager.current()
        val empresaId = sesion.empresaActivaId
        if (!sesion.isLoggedIn || empresaId.isNullOrBlank()) return Result.success()

        // Con las notificaciones deshabilitadas el aviso no se vería, así
        // que no se gasta el día notificado.
        if (!NotificationManagerCompat.from(applicationContext).areNotificationsEnabled()) {
            return Result.success()
        }

        val periodo = CalculoRetencion.periodo(hoy)
        val numero = CalculoRetencion.quincena(hoy)
        // On failure it retries without marking the day, so a later attempt the same day can still
        // notify.
        val resumen = retencionRepository.resumenQuincena(empresaId, periodo, numero)
            .getOrElse { return Result.retry() }

        notificar(RecordatorioQuincena.mensaje(resumen.pendientes, CalculoRetencion.finDeQuincena(hoy)))
        // Marked only after the notification is posted. If the process dies in between, the day
        // stays unmarked and the reminder may show again.
        notificacionesPrefs.marcarNotificado(hoy.toString())
        return Result.success()
    }

    private fun notificar(mensaje: String) {
        val abrirIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("jalritix://historial?estado=pendiente"),
            applicationContext,
            MainActivity::class.java,
        )
        // With request code 0 and FLAG_UPDATE_CURRENT, each reminder reuses the same PendingIntent
        // instead of creating a new one.
        val pending = PendingIntent.getActivity(
            applicationContext,
            0,
            abrirIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val notificacion = NotificationCompat.Builder(applicationContext, CANAL_RECORDATORIOS)
            .setSmallIcon(R.drawable.ic_notificacion_recordatorio)
            .setContentTitle("Cierre de quincena")
            .setContentText(mensaje)
            .setStyle(NotificationCompat.BigTextStyle().bigText(mensaje))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()

        // A fixed id replaces an earlier reminder that is still shown instead of stacking a new
        // one.
        NotificationManagerCompat.from(applicationContext).notify(ID_NOTIFICACION_RECORDATORIO, notificacion)
    }

    companion object {
        /**
         * Public so the channel can be registered elsewhere with this id. On Android 8+,
         * notifications sent to an unregistered channel are not shown.
         */
        const val CANAL_RECORDATORIOS = "recordatorios"
        private const val ID_NOTIFICACION_RECORDATORIO = 1001
    }
}
