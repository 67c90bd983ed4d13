/*
 * Method marker annotation with no elements, kept at runtime so reflection can see it.
 */
package ru.rt.audioconference.ui.widget;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RemotableViewMethod {
}
