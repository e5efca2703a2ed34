// Stand-in for the Capacitor runtime's older plugin annotation, whose plugins get permission
// results through Plugin.handleRequestPermissionsResult.
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NativePlugin {
    String name();

    int[] requestCodes() default {};
}
