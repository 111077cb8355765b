package com.zalletra.app

/**
 * An activity with a [NavBar], for fragments that put buttons on it or move under it.
 */
interface NavBarActivity {
    val navBar: NavBar
}
