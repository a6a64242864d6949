package com.jalritix.app.ui.empresa

import com.jalritix.app.domain.model.Empresa

data class EmpresaUiState(
    val isLoading: Boolean = true,
    val empresas: List<Empresa> = emptyList(),
    val error: String? = null,
    val navigateHome: Boolean = false,
    val empresaCreadaId: String? = null,
    // Modo crear
    val mostrarCrear: Boolean = false,
    // Modo edición: si no es null, el diálogo edita esta empresa en vez de crear
    val empresaEnEdicion: Empresa? = null,
    val creando: Boolean = false,
    val crearError: String? = null,
    // RIF + dirección: datos mínimos obligatorios
    val rif: String = "",
    val rifError: String? = null,
    val razonSocial: String = "",
    val direccion: String = "",
    val direccionError: String? = null,
    // Porcentaje, como texto del campo
    val porcentaje: String = "75",
    // Eliminar empresa
    val empresaAEliminar: Empresa? = null,
    val confirmacionEliminar: String = "",
    val eliminando: Boolean = false,
    val eliminarError: String? = null,
    // Unirse a empresa con código
    val mostrarUnirse: Boolean = false,
    val codigoInvitacion: String = "",
    val uniendo: Boolean = false,
    val unirseError: String? = null,
) {
    /**
     * Derived from empresaEnEdicion, so the create/edit mode can never disagree with the stored
     * company.
     */
    val esEdicion: Boolean get() = empresaEnEdicion != null

    /**
     * Deletion is confirmed only when the typed text equals the company's razonSocial exactly,
     * with no trimming or case folding, so "acme " does not match "Acme". It is always false when
     * no company is selected.
     */
    val confirmacionEliminarValida: Boolean
        get() = empresaAEliminar != null && confirmacionEliminar == empresaAEliminar.razonSocial
}
