/*
 * Walks the activity's class chain by reflection and assigns each @InjectView field the view found
 * under the annotation's id; get only wraps the activity, and all work happens in inject.
 */
package com.quavalor.jy.qiche.view.injectview;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 给 Activity 中带 @InjectView 的字段赋值 findViewById 的结果。
 * 在 setContentView 之后调用：Injector.get(this).inject();
 */
public class Injector {

    private final Activity activity;

    private Injector(Activity activity) {
        this.activity = activity;
    }

    public static Injector get(Activity activity) {
        return new Injector(activity);
    }

    public void inject() {
        // 包括父类中声明的字段，到框架的类为止
        for (Class<?> clazz = activity.getClass(); clazz != null && !clazz.getName().startsWith("android.");
             clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                // An id not found in the layout gives null, which is stored without complaint.
                View view = activity.findViewById(injectView.value());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // A view whose type does not fit the field fails here, reported with the id in
                    // hex and the class and field name.
                    throw new IllegalStateException("Cannot inject view 0x" + Integer.toHexString(injectView.value())
                            + " into " + clazz.getSimpleName() + "." + field.getName(), e);
                }
            }
        }
    }
}
