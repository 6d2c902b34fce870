package com.dorravio.unaerobic;

/**
 * The app's shared constants; the classes that implement it name none of them yet.
 */
public interface Const {
}
