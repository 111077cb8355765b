package com.zalletra.services

/**
 * The nearby places of the entity, seen from the services package.
 */
open class NearByPoint : pt.beware.RouteCore.NearByPoint()
