package com.renleren.common;

/** The library layer's Application for its own tests: CFApp with nothing started in init. */
public class LibraryTestApp extends CFApp {
    @Override
    protected void init(int currentVersion, int previousVersion) {
    }
}
