/*
 * Shorthands that open a support-library fragment transaction, apply one add, replace or remove,
 * and commit it, offered on both FragmentActivity and FragmentManager.
 */
package com.renleren.common.extensions

import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction

/**
 * The block configures a fresh transaction and commit follows, so callers never commit themselves;
 * commit only schedules the work.
 */
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> Unit) {
    beginTransaction().apply {
        func()
    }.commit()
}


/**
 * The safe cast yields null both when no fragment has the tag and when it is another type.
 */
inline fun <reified T : Fragment> FragmentActivity.findFragmentByTag(tag: String? = null): T? = supportFragmentManager.findFragmentByTag(tag) as? T


/**
 * Each call is its own committed transaction, and committing after the activity saved its state
 * throws IllegalStateException.
 */
fun FragmentActivity.addFragment(@IdRes frameId: Int, fragment: Fragment, tag: String? = null) {
    supportFragmentManager.beginTransaction().run {
        add(frameId, fragment, tag)
        commit()
    }
}

fun FragmentActivity.replaceFragment(@IdRes frameId: Int, fragment: Fragment, tag: String? = null) {
    supportFragmentManager.beginTransaction().run {
        replace(frameId, fragment, tag)
        commit()
    }
}

fun FragmentActivity.removeFragment(fragment: Fragment) {
    supportFragmentManager.beginTransaction().run {
        remove(fragment)
        commit()
    }
}

fun FragmentManager.addFragment(@IdRes frameId: Int, fragment: Fragment, tag: String? = null) {
    beginTransaction().run {
        add(frameId, fragment, tag)
        commit()
    }
}

fun FragmentManager.replaceFragment(@IdRes frameId: Int, fragment: Fragment, tag: String? = null) {
    beginTransaction().run {
        replace(frameId, fragment, tag)
        commit()
    }
}

fun FragmentManager.removeFragment(fragment: Fragment) {
    beginTransaction().run {
        remove(fragment)
        commit()
    }
}
