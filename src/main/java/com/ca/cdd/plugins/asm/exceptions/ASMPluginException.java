/*
 * Unchecked exception carrying a plugin error message, so callers need not declare it.
 */
package com.ca.cdd.plugins.asm.exceptions;

public class ASMPluginException extends RuntimeException {

    public ASMPluginException(String errorMessage) {
        super(errorMessage);
    }
}
