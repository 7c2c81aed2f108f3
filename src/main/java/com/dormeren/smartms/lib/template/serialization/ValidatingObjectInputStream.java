package com.dormeren.smartms.lib.template.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * ObjectInputStream that only deserializes the classes its validator accepts. Reject matchers win
 * over accept matchers; a class no accept matcher matches is refused. Without a validator every
 * class is read.
 */
public class ValidatingObjectInputStream extends ObjectInputStream {

    private ValidatorClassNameMatcher validator;

    public ValidatingObjectInputStream(InputStream input) throws IOException {
        super(input);
    }

    public ValidatingObjectInputStream validator(ValidatorClassNameMatcher validator) {
        this.validator = validator;
        return this;
    }

    private void validateClassName(String name) throws InvalidClassException {
        if (validator == null) {
            return;
        }
        for (ClassNameMatcher matcher : validator.getRejectMatchers()) {
            if (matcher.matches(name)) {
                throw new InvalidClassException("Class name not accepted: " + name);
            }
        }
        for (ClassNameMatcher matcher : validator.getAcceptMatchers()) {
            if (matcher.matches(name)) {
                return;
            }
        }
        throw new InvalidClassException("Class name not accepted: " + name);
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        validateClassName(desc.getName());
        return super.resolveClass(desc);
    }
}
