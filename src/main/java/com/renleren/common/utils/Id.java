package com.renleren.common.utils;

/**
 * An object with an id of type I.
 */
public interface Id<I> {
    I getId();
}
