/*
 * Runtime-retained so the mapper can read it by reflection; value() names the one key read from
 * every array element.
 */
package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For a list of strings: the key read from each object of the reply array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface KeyInJSON {
    String value();
}
