package com.dormeren.smartms.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the SIP stack (gov.nist, jain-sip-ri) loaded from the JVM's class path as javax.sip's
 * SipFactory is: the factory creates the stack by class name, and a stack class from the sandbox's loader is not
 * the SipStack type the factory knows (ClassCastException). Both the app's SIP connection and the server stand-in
 * create their stacks so.
 */
public class HostRunner extends RobolectricTestRunner {

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("gov.nist.").build();
    }
}
