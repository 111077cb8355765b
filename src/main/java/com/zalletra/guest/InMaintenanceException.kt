package com.zalletra.guest

/**
 * Contents can't be loaded while the service is in maintenance; the message is the text to show.
 */
class InMaintenanceException(message: String?) : Exception(message)
