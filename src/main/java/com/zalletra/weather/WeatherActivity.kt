/*
 * Shows weather for the loader held in MeteoHelper.weatherBuilder, and closes at once if none is
 * set. It puts a WeatherFragment into the layout's container and styles the NavBar. It then waits
 * for the first online signal from NetworkObservable before asking the fragment to load weather
 * and time. Titles set on the activity are copied into the NavBar.
 */
package com.zalletra.weather

import android.os.Bundle
import com.renleren.common.utils.Log
import com.zalletra.R
import com.zalletra.app.Analytics
import com.zalletra.app.NavBar
import com.zalletra.app.NetworkObservable
import com.trello.rxlifecycle2.components.support.RxFragmentActivity
import com.trello.rxlifecycle2.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class WeatherActivity : RxFragmentActivity() {
    companion object {
        private val TAG = "WeatherActivity"
    }

    private lateinit var fragment: WeatherFragment
    /**
     * Read once, when the activity is constructed.
     */
    private val builder: MeteoLoader? = MeteoHelper.weatherBuilder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The early return leaves fragment uninitialized, so nothing below may run without a
        // builder.
        if (builder == null) {
            finish()
            return
        }
        setContentView(R.layout.navbar_fragment)
        fragment = WeatherFragment()

        supportFragmentManager.beginTransaction().let {
            it.add(android.support.design.R.id.container, fragment, null)
            it.commit()
        }

        findViewById<NavBar>(R.id.navbar).let {
            it.setDefaultCloseButton()
            // Colour 0 is fully transparent; bringToFront keeps the bar above the fragment added
            // to the shared layout.
            it.setBackgroundColor(0)
            it.bringToFront()
        }

        // The chain takes the first true value. It errors, and logs a warning, if the stream ends
        // without one. It is tied to this activity's lifecycle.
        NetworkObservable.getInternetConnectionObservable()
                .filter { it } // wait until a connection is available
                .firstOrError()
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // This runs on the main thread because of observeOn.
                    fragment.loadForLocation(builder)
                    fragment.loadTimeForLocation()
                }
                .subscribe(Functions.emptyConsumer(),
                        Consumer { Log.w(TAG, "internet" + ": error", it)
                        })

        Analytics.screen("WEATHER_SCREEN")
    }

    override fun setTitle(title: CharSequence) {
        super.setTitle(title)
        findViewById<NavBar>(R.id.navbar).setTitle(title)
    }
}
