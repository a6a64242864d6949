package com.jalritix.app.domain.repository

import com.jalritix.app.domain.model.ConfigPago
import com.jalritix.app.domain.model.PagoReportado
import com.jalritix.app.domain.model.PaqueteCreditos
import com.jalritix.app.domain.model.SaldoCreditos
import com.jalritix.app.domain.model.TasaBcv
import java.io.File

/** Compra de créditos, estado de cuenta y tasa BCV. */
interface CreditosRepository {
    /**
     * Credit packages on sale. Every call here reports failure through Result. For the nullable
     * type (obtenerTasaBcv), a successful Result may still hold
     * null.
     */
    suspend fun paquetes(): Result<List<PaqueteCreditos>>

    /** Datos para pago móvil/transferencia. */
    suspend fun configPagos(): Result<List<ConfigPago>>

    /** Reporta un pago. */
    suspend fun reportarPago(input: ReportePagoInput): Result<PagoReportado>

    /** Estado de cuenta de la empresa. */
    suspend fun estado(empresaId: String): Result<SaldoCreditos>

    /** Pagos reportados de la empresa. */
    suspend fun pagos(empresaId: String): Result<List<PagoReportado>>

    /** Un pago por id. */
    suspend fun pago(pagoId: String): Result<PagoReportado>

    /** Captura del comprobante por ruta de storage, bajada en memoria. */
    suspend fun descargarCaptura(path: String): Result<ByteArray>

    /** Descarga el comprobante del pago a un archivo. */
    suspend fun descargarComprobantePago(pagoId: String): Result<File>

    /** Tasa USD→VES, para el equivalente en bolívares. */
    suspend fun obtenerTasaBcv(): Result<TasaBcv?>
}
