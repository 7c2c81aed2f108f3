/*
 * Lets activities read their launch intent through a ValidatingIntent that is limited to the
 * classes each subclass lists as accepted or rejected.
 */
package app.callbacks;

import android.content.Intent;

import com.dormeren.smartms.common.security.activity.OpenIdActivity;
import com.dormeren.smartms.exception.InvalidArgumentException;
import com.dormeren.smartms.lib.template.serialization.OperationNotAllowed;
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent;

public abstract class IntentValidatingActivity extends OpenIdActivity {

    @SuppressWarnings("unchecked")
    public final ValidatingIntent getValidatedIntent()
            throws InvalidArgumentException, OperationNotAllowed {
        Intent intent = getIntent();
        ValidatingIntent validatingIntent = new ValidatingIntent(intent);
        Class[] acceptedClasses = getAcceptedClasses();

        // A null or empty accepted list is refused before any validation. After that, accept,
        // reject and ready are called on the wrapper in that order.
        if (acceptedClasses == null || acceptedClasses.length == 0) {
            throw new InvalidArgumentException("acceptedClasses cannot be empty!");
        }

        validatingIntent.accept(acceptedClasses);
        validatingIntent.reject(getRejectedClasses());
        validatingIntent.ready();

        return validatingIntent;
    }

    public abstract Class[] getAcceptedClasses();

    public abstract Class[] getRejectedClasses();
}
