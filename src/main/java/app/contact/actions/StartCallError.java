/*
 * Call-start failure event with no fields: all instances are equal, so hashCode returns one fixed
 * value derived from the voip_session_failed string resource id.
 */
package app.contact.actions;

import com.dormeren.smartms.R;

public final class StartCallError {

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StartCallError)) {
            return false;
        }
        StartCallError startCallError = (StartCallError) obj;
        startCallError.getClass();
        return true;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(R.string.voip_session_failed);
    }

    @Override
    public final String toString() {
        // Fixed text that embeds the resource id as a number.
        return "StartCallError(message=2132017496)";
    }
}
