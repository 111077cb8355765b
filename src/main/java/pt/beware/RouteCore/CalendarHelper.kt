/*
 * Checks whether a route's optional date bounds enclose a date, and parses date text with one
 * lazily built shared formatter.
 */
@file:Suppress("FunctionName")

package pt.beware.RouteCore

import com.renleren.common.utils.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.JvmStatic

object CalendarHelper {

    @JvmStatic fun Route.isRouteValidOnDate(date : Date) : Boolean {
        // Both bounds are strict, so a date equal to either bound is rejected; a null bound leaves
        // that side open.
        val result = (startDate == null || startDate.before(date))
                && (endDate == null || endDate.after(date))

        Log.v("CalendarManager.isRouteValidOnDate", "ROUTE ${calendarToString()} Period ${if (result) "√" else "X"}")
        return result
    }

    private val df by lazy { SimpleDateFormat("yyyy-MM-dd..HH:mm:ss") }

    @Throws(ParseException::class)
    @JvmStatic fun convertDate(text: String?): Date? {
        return if (text != null) df.parse(text) else null
    }

}
