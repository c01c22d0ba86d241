// Stand-in for the com.master.mtutils library: binds @ViewInject fields and @OnClick/@OnItemClick methods.
package com.master.mtutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.master.mtutils.view.annotation.ViewInject;
import com.master.mtutils.view.annotation.event.OnClick;
import com.master.mtutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtil {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Looks the ids up under root, for target's class and its superclasses up to the android ones. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) continue;
                View v = root.findViewById(vi.value());
                if (v == null) continue;
                try {
                    f.setAccessible(true);
                    f.set(target, v);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                OnClick oc = m.getAnnotation(OnClick.class);
                if (oc != null) {
                    m.setAccessible(true);
                    for (int id : oc.value()) {
                        View v = root.findViewById(id);
                        if (v != null) v.setOnClickListener(view -> call(m, target, view));
                    }
                }
                OnItemClick oic = m.getAnnotation(OnItemClick.class);
                if (oic != null) {
                    m.setAccessible(true);
                    for (int id : oic.value()) {
                        View v = root.findViewById(id);
                        if (v instanceof AdapterView) {
                            ((AdapterView<?>) v).setOnItemClickListener(
                                    (parent, view, position, rowId) -> call(m, target, parent, view, position, rowId));
                        }
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.")
                || n.startsWith("com.master.mtutils.");
    }

    private static void call(Method m, Object target, Object... args) {
        try {
            m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new IllegalStateException(t);
        }
    }
}
