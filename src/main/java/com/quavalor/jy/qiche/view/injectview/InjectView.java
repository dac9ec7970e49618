/*
 * Marks a field with an int value; RUNTIME retention keeps the annotation readable by reflection
 * while the app runs.
 */
package com.quavalor.jy.qiche.view.injectview;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <b>使用注解替代findViewById等代码</b>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectView {

	int value();

}
