/*
 * Runtime retention lets the reply mapper find it by reflection; value() holds a single key or the
 * keys of a path.
 */
package com.dranoto.sdk.network.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The reply key of a mapped field; several keys form a path into nested objects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Key {
    String[] value();
}
