/*
 * Checked exception with no message or cause; it signals a failure by its type alone.
 */
package com.dormeren.smartms.lib.core.exception;

public class DefenseMecanismExecption extends Exception {

    public DefenseMecanismExecption() {
        super();
    }

}
