/*
 * Holds a form's ordered field definitions together with its submit button text.
 */
package com.zalletra.requests

data class Form(val fields: List<FormField>, val submitLabel: String)
