/*
 * getTotalCacheSize sums file lengths recursively over the internal and, when present, external
 * cache folders; clearAllCache deletes each folder's contents but keeps the folders.
 */
package com.dravavia.marcopolo.utils

import android.content.Context
import java.io.File

/**
 * The app's cache: its internal and external cache folders.
 */
object DataCleanManager {

    fun getTotalCacheSize(context: Context): String {
        val size = cacheDirs(context).sumOf { folderSize(it) }
        // Under 1048576 bytes the size is whole KB rounded down, e.g. 1500 bytes gives "1KB";
        // above it is MB with two decimals, e.g. 1572864 gives "1.50MB".
        return if (size < 1024 * 1024) "${size / 1024}KB" else String.format("%.2fMB", size / (1024.0 * 1024.0))
    }

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun folderSize(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()
}
