/*
 * Wraps a point subtype code as a selectable filter entry. Equality and hashing follow the code,
 * while display text and sort order follow its localized name.
 */
package com.zalletra.places

import com.renleren.common.utils.CodeUtils
import pt.beware.RouteCore.Point
import pt.beware.common.Localization

class FilterCategory(val code: String) : Comparable<FilterCategory> {
	private val name = Localization.t(code)

	var selected = false

	override fun toString(): String = name

	override fun hashCode() = CodeUtils.hash(code)

	override fun equals(other: Any?) = other is FilterCategory && code == other.code

	override fun compareTo(other: FilterCategory) = name.compareTo(other.name)

	companion object {
		@JvmStatic
		fun getCategoriesFromPointList(points: List<Point>): Collection<FilterCategory> {
			// Codes are trimmed before deduplication, so " x" and "x" give one category; null or
			// blank codes are dropped.
			return points.map { it.subTypeNameCode?.trim()?.takeIf { it.isNotEmpty() } }
					.filterNotNull()
					.distinct()
					.map { FilterCategory(it) }
		}
	}

	interface CategoryFilter {
		fun filter(categories: List<FilterCategory>)
	}

	interface DistanceFilter {
		fun filter(maxDistanceKm: Int)
	}
}
