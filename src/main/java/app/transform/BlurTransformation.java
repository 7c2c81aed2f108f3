/*
 * Image transform identified by its blur radius, which is always 10 here. equals and hashCode both
 * go through Float's own compare and hash, so any two equal instances also share a hash code.
 */
package app.transform;

public final class BlurTransformation extends ImageTransform {
    public final float radius;

    public BlurTransformation() {
        this.radius = 10.0f;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BlurTransformation)) {
            return false;
        }
        BlurTransformation blurTransformation = (BlurTransformation) obj;
        return Float.compare(this.radius, blurTransformation.radius) == 0;
    }

    public final int hashCode() {
        return Float.hashCode(this.radius);
    }

    public final String toString() {
        return "BlurTransformation(radius=" + this.radius + ")";
    }
}
