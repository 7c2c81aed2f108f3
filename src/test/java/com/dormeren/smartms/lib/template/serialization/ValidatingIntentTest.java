package com.dormeren.smartms.lib.template.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Intent;

import java.io.InvalidClassException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reading intent extras through a class-name allow list: accepted classes pass, rejections win
 * over acceptances, anything not accepted is refused, and the lists are frozen by ready().
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ValidatingIntentTest {

    private static Intent intent() {
        return new Intent("app.ACTION").putExtra("name", "Alice").putExtra("count", 3);
    }

    @Test
    public void acceptedClassesAreReadAndOthersRefused() throws Exception {
        ValidatingIntent validating = new ValidatingIntent(intent()).accept(String.class);
        validating.ready();

        assertEquals("Alice", validating.getStringExtra("name"));
        assertEquals("app.ACTION", validating.getAction());
        // the String rule is applied even to an absent extra
        assertNull(validating.getStringExtra("missing"));
        try {
            validating.getIntExtra("count", 0);
            fail("Integer was not accepted");
        } catch (InvalidClassException expected) {
        }
    }

    @Test
    public void rejectionWinsOverAWildcardAcceptanceAndAnEmptyListRefusesAll() throws Exception {
        ValidatingIntent validating = new ValidatingIntent(intent()).accept("java.lang.*").reject(String.class);
        assertEquals(3, validating.getIntExtra("count", 0));
        try {
            validating.getStringExtra("name");
            fail("String is rejected even though java.lang.* is accepted");
        } catch (InvalidClassException expected) {
        }

        try {
            new ValidatingIntent(intent()).getStringExtra("name");
            fail("nothing accepted, nothing read");
        } catch (InvalidClassException expected) {
        }
    }

    @Test
    public void listsCannotChangeAfterReady() throws Exception {
        ValidatingIntent validating = new ValidatingIntent(intent()).accept(String.class);
        validating.ready();
        try {
            validating.accept(Integer.class);
            fail("accept after ready");
        } catch (OperationNotAllowed expected) {
        }
        try {
            validating.reject("java.*");
            fail("reject after ready");
        } catch (OperationNotAllowed expected) {
        }
    }
}
