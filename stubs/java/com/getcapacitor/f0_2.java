// Stand-in for the Capacitor runtime's plugin-list load exception.
package com.getcapacitor;

public final class f0_2 extends Exception {
    public f0_2(String message, Throwable cause) {
        super(message, cause);
    }
}
