/*
 * Carries the HTTP status code alongside the message for a failed request.
 */
package com.velrobex.lawhi.sync

class ApiException(val status: Int, message: String) : RuntimeException(message)
