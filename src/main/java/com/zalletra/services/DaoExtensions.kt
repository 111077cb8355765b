/*
 * Adds ORMLite DAO extensions that replace stored rows and log SQLExceptions instead of rethrowing
 * them.
 */
package com.zalletra.services

import com.renleren.common.utils.Id
import com.renleren.common.utils.JSONDeserializable
import com.renleren.common.utils.Log
import com.j256.ormlite.dao.RuntimeExceptionDao
import java.sql.SQLException

/**
 * Replaces the whole table with the list: it deletes all rows, clears the cache, then inserts each
 * item in one batch. An empty list leaves the table empty.
 */
fun <T> RuntimeExceptionDao<T, Int>.store(array: List<T>) {
  try {
    deleteBuilder().delete()
    clearObjectCache()

    callBatchTasks {
      for (o1 in array) {
        if (o1 is JSONDeserializable) {
          o1.afterDeserialization()
        }

        Log.v(tableName, "Storing " + o1)
        create(o1)
      }
    }
  } catch (e: SQLException) {
    Log.w(tableName, e)
  }

}

/**
 * Deletes every row whose id differs from ent.id, so only ent's row can remain.
 */
fun <ID, T : Id<out ID>> RuntimeExceptionDao<T, ID>.deleteOthers(
        ent: T) {
  try {
    val builder = deleteBuilder()
    builder.where().ne("id", ent.id)
    builder.delete()
  } catch (e: SQLException) {
    Log.e(tableName, "" + e.message, e)
  }

}
