/*
 * Deletes only the plain files directly inside a directory, keeping subdirectories.
 */
@file:JvmName("FileUtilsKt")

package com.renleren.common.utils

import java.io.File

fun File.deleteFilesFromDir() = if (isDirectory) listFiles()?.filterNot { it.isDirectory }?.forEach { it.delete() } else null
