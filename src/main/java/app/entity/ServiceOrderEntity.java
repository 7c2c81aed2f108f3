/*
 * Mutable record of one service order: customer, contact, address, scheduling, state and free-text
 * fields, plus a second group of scheduling-table columns. Only the final serverId takes part in
 * equals and hashCode, so records with the same server id are equal whatever their other fields
 * hold. Changing the other fields therefore never moves a record in a hash-based collection. New
 * records start with status Unassigned.
 */
package app.entity;

public final class ServiceOrderEntity {
    /**
     * This id is not part of equality; two records with different ids but the same serverId are
     * equal.
     */
    public long id;

    public final long serverId;

    public String title;

    public String status;

    public String customerTitle;

    public String customerFirstName;

    public String customerLastName;

    public String customerStreetAddress;

    public String customerCity;

    public String customerState;

    public String customerZipCode;

    public String customerCountry;

    public String location;

    /**
     * A boxed Float, so it starts as null, while the primitive number fields start at 0.
     */
    public Float latitude;

    public Float longitude;

    public String contactName;

    public String contactPhone;

    public long scheduledStartDate;

    /**
     * A numeric duration, kept separate from the String duration columns below.
     */
    public int duration;

    public long scheduledEndDate;

    public long closedDate;

    public String serviceType;

    public String description;

    public long creationDate;

    public String requestedBy;

    public String assignedTo;

    public String barcode;

    public String approvedBy;

    public String customerMobile;

    public String customerEmail;

    public String customerPhone;

    public String signature;

    public String resolution;

    public String notes;

    public String internalNotes;

    public boolean billable;

    public boolean urgent;

    public boolean archived;

    public String photoPath;

    public String region;

    public String territory;

    public int priorityLevel;

    public String serviceCategory;

    public String assignedTeam;

    public String equipment;

    public String reference;

    public long lastModifiedDate;

    public String processUUID;

    // Columns of the scheduling service order table.
    public String serviceName;
    public String customerUuid;
    public String customerType;
    public String customerOrganizationName;
    public String customerNotes;
    public String customerAttributeValues;
    public String serviceDuration;
    public String scheduledDuration;
    public String realDuration;
    public String friendlyDuration;
    /**
     * These are separate from scheduledStartDate and scheduledEndDate above, and toString shows
     * only those.
     */
    public long scheduledStart;
    public long realStart;
    public long scheduledEnd;
    public long realEnd;
    public int priority;
    public String processType;
    public boolean isRecurrent;
    public String initialOrderUuid;
    public boolean preferPreviousTeamMember;
    public long acceptedAt;
    public String initiatorMsisdn;
    public boolean validationEnabled;
    public String dispatcherMsisdn;
    public String startStopDateFormat;
    public String startStopTimeFormat;
    public String preferredStartDateFormat;
    public String preferredStartTimeFormat;
    public String preferredEndDateFormat;
    public String preferredEndTimeFormat;
    /**
     * Like latitude and longitude, these are boxed and null until set.
     */
    public Float customerAddressLatitude;
    public Float customerAddressLongitude;


    public ServiceOrderEntity(long serverId) {
        this.serverId = serverId;

        this.status = "Unassigned";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceOrderEntity)) return false;

        ServiceOrderEntity that = (ServiceOrderEntity) o;

        return serverId == that.serverId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(serverId);
    }

    @Override
    public String toString() {
        // Prints a subset of the fields. The value labelled priority is priorityLevel, not the
        // priority column, and numbers are quoted like strings.
        return "ServiceOrderEntity {" +
                "id=" + id +
                ", serverId='" + serverId + '\'' +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                ", customerTitle='" + customerTitle + '\'' +
                ", customerFirstName='" + customerFirstName + '\'' +
                ", customerLastName='" + customerLastName + '\'' +
                ", customerStreetAddress='" + customerStreetAddress + '\'' +
                ", customerCity='" + customerCity + '\'' +
                ", customerState='" + customerState + '\'' +
                ", customerZipCode='" + customerZipCode + '\'' +
                ", customerCountry='" + customerCountry + '\'' +
                ", scheduledStartDate='" + scheduledStartDate + '\'' +
                ", scheduledEndDate='" + scheduledEndDate + '\'' +
                ", priority='" + priorityLevel + '\'' +
                ", processUUID='" + processUUID + '\'' +
                '}';
    }
}
