/*
 * Wraps a FileMigrationJob, with an optional Cancelable, as a key whose identity is the job's uuid
 * alone. equals and hashCode both read only job.uuid, so keys for the same job match in hashed
 * collections whatever their cancelable is. SIGNATURE_WIDGET orders keys by passing both jobs to
 * the first job's compare.
 */
package app.model2;

import app.dispatch3.Cancelable;
import app.media.CommonUtil;
import app.migration.FileMigrationJob;

import java.util.Comparator;
import java.util.Objects;

public final class SessionKey implements Cloneable {

    /** Orders the migration queue by job priority, highest first (FileMigrationJob.compare). */
    public static final Comparator<SessionKey> SIGNATURE_WIDGET = (first, second) -> first.job.compare(first.job, second.job);

    public final FileMigrationJob job;

    /**
     * Mutable and left out of equals and hashCode, so setting it never moves a key within a hash
     * set or map.
     */
    public Cancelable cancelable;

    public SessionKey(FileMigrationJob job) {
        this.job = job;
    }

    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SessionKey.class != obj.getClass()) {
            return false;
        }
        return Objects.equals(this.job.uuid, ((SessionKey) obj).job.uuid);
    }

    public final int hashCode() {
        return CommonUtil.hashString(this.job.uuid);
    }

    public SessionKey(FileMigrationJob job, Cancelable cancelable) {
        this.job = job;
        this.cancelable = cancelable;
    }
}
