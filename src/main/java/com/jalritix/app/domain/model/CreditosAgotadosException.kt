/*
 * Plain Exception subclass that carries only a message and adds no fields.
 */
package com.jalritix.app.domain.model

class CreditosAgotadosException(message: String) : Exception(message)
