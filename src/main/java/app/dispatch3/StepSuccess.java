/*
 * A Step carrying one int. Equality and hashCode depend only on step, and toString passes the
 * prefix, step and ")" to StringFormatter.appendAndBuild.
 */
package app.dispatch3;

import text.StringFormatter;

public final class StepSuccess implements Step {

    public final int step;

    public StepSuccess(int i) {
        this.step = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StepSuccess)) {
            return false;
        }
        return this.step == ((StepSuccess) obj).step;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.step);
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("Success(step="), this.step, ")");
    }
}
