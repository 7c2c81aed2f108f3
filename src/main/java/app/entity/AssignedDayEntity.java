/*
 * Tracks one day value along with mutable previous and current days, the current one starting
 * equal to day. Only the final day field decides equals and hashCode, so updating previousDay or
 * currentDay keeps the object's identity and its hash bucket.
 */
package app.entity;

public final class AssignedDayEntity {
    public long previousDay;
    public final long day;
    public long currentDay;

    public AssignedDayEntity(long day) {
        this.day = day;
        this.currentDay = day;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AssignedDayEntity)) return false;

        AssignedDayEntity that = (AssignedDayEntity) o;

        return day == that.day;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(day);
    }

    @Override
    public String toString() {
        return "AssignedDayEntity(day=" +
                day +
                ")";
    }
}
