package com.renleren.common.utils;

/**
 * An object parsed from JSON that finishes setting itself up once parsed.
 */
public interface JSONDeserializable {
    /**
     * Called after the object's fields were filled from JSON.
     */
    void afterDeserialization();
}
