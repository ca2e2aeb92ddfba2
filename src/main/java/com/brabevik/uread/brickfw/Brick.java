/*
 * Marks a BrickCreator class with the type string that BrickFactory registers it under; kept at
 * runtime so reflection can read it.
 */
package com.brabevik.uread.brickfw;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)// 生命周期为运行时，即运行时获得注解
@Target(ElementType.TYPE)
public @interface Brick {
    String type();
}
