/*
 * Callback through which UnderAgeManager hands control back to finish a login, carrying one flag.
 */
package com.quavedor;

public interface LoginLimitListener {
    void isLoginLimit(boolean isLimit);
}
