package net.gotev.uploadservice;

/**
 * Asked before each HTTP operation; when it answers false the task throws a SecurityException and
 * nothing is sent.
 */
public interface OperationSecurityCheck {
    boolean checkSecurity();
}
