// Stand-in for the com.master.mtutils library: the layout a BaseFragmentActivity shows.
package com.master.mtutils.activity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityFeature {
    int layout();
}
