package com.zalletra.ads

import java.util.Random

/**
 * The ads list as stored in ads.json and handed to the ad views (Gson reads it as a list of Ad).
 */
class AdsList() : ArrayList<Ad>() {

    constructor(ads: Collection<Ad>) : this() {
        addAll(ads)
    }

    /**
     * The ads shown on the given screen. A category screen also takes the ads of its parent screen
     * (see AdScreen.equals).
     */
    fun adsForScreen(screen: AdScreen): AdsList {
        val result = AdsList()
        for (ad in this) {
            if (ad.adScreens().any { it == screen }) result.add(ad)
        }
        return result
    }

    fun filter(screen: AdScreen): AdsList = adsForScreen(screen)

    /**
     * One ad picked at random, or null when the list is empty.
     */
    fun random(): Ad? = if (isEmpty()) null else get(Random().nextInt(size))
}
