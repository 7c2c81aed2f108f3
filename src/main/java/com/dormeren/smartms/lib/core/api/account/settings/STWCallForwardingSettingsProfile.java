/*
 * Holds one call forwarding rule as four values: a reason, a status and a type stored as small
 * ints, plus a target number. Each enum pairs a lowercase name with an int code. The String
 * setters parse a name case-insensitively through the enum's fromString and store that code; on an
 * unrecognized name they only log at debug level and keep the previous value. The int setters
 * store whatever they get without checking. A new instance starts at 0 for all three ints, which
 * reads as UNCONDITIONAL, DISABLED and VOICEMAIL, with a null number.
 */
package com.dormeren.smartms.lib.core.api.account.settings;

import android.util.Pair;

import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

/**
 * This class is responsible for managing settings of call forwarding user. It presents the settings types:
 * UNCONDITIONAL, BUSY, UNANSWERED and UNREACHABLE.
 */
public class STWCallForwardingSettingsProfile {
    /**
     * Tag paired with the method name in each debug log call below.
     */
    private static final String CLASS_NAME = "STWCallForwardingSettingsProfile";

    /**
     * Reason codes 0 to 3 are what mReason holds; getValue gives the code and getName the
     * lowercase text used for parsing.
     */
    public enum REASON {
        UNCONDITIONAL("unconditional", 0),
        BUSY("busy", 1),
        UNANSWERED("unanswered", 2),
        UNREACHABLE("unreachable", 3);
        private String name;
        private int value;


        REASON(String name, int value) {
            this.name = name;
            this.value = value;
        }


        /**
         * Linear, case-insensitive match on the lowercase name, so "BUSY" and "Busy" both give
         * BUSY. A null or unknown name gives null instead of throwing, unlike valueOf.
         */
        public static REASON fromString(String name) {
            for (REASON reason : REASON.values()) {
                if (reason.name.equalsIgnoreCase(name))
                    return reason;
            }
            return null;
        }


        public String getName() {
            return name;
        }


        public int getValue() {
            return value;
        }


        /**
         * Returns the lowercase name, so string concatenation prints "busy" rather than BUSY.
         * Parse such text back with fromString; valueOf expects the upper-case constant name and
         * would throw.
         */
        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Type codes 0 to 2 are what mType holds.
     */
    public enum TYPE {
        VOICEMAIL("voicemail", 0),
        INTERNAL("internal", 1),
        EXTERNAL("external", 2);
        private String name;
        private int value;


        TYPE(String name, int value) {
            this.name = name;
            this.value = value;
        }


        public static TYPE fromString(String name) {
            for (TYPE type : TYPE.values()) {
                if (type.name.equalsIgnoreCase(name))
                    return type;
            }
            return null;
        }


        /**
         * Maps a stored code back to its lowercase name, e.g. 2 gives "external"; any code outside
         * 0 to 2 gives null. REASON has no such method.
         */
        public static String fromValue(int typeValue) {
            if (typeValue == VOICEMAIL.getValue())
                return VOICEMAIL.getName();
            if (typeValue == EXTERNAL.getValue())
                return EXTERNAL.getName();
            if (typeValue == INTERNAL.getValue())
                return INTERNAL.getName();
            return null;
        }


        public String getName() {
            return name;
        }


        public int getValue() {
            return value;
        }


        @Override
        public String toString() {
            return name;
        }
    }

    public enum STATUS {
        DISABLED("disabled", 0),
        ENABLED("enabled", 1);
        private String name;
        private int value;


        STATUS(String name, int value) {
            this.name = name;
            this.value = value;
        }


        public static STATUS fromString(String name) {
            for (STATUS status : STATUS.values()) {
                if (status.name.equalsIgnoreCase(name))
                    return status;
            }
            return null;
        }


        /**
         * Reverse of the status code: 1 gives "enabled", 0 gives "disabled", anything else null.
         */
        public static String fromValue(int statusValue) {
            if (statusValue == STATUS.ENABLED.getValue())
                return STATUS.ENABLED.getName();
            if (statusValue == STATUS.DISABLED.getValue())
                return STATUS.DISABLED.getName();
            return null;
        }


        public String getName() {
            return name;
        }


        public int getValue() {
            return value;
        }


        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Hold the int codes of REASON, STATUS and TYPE respectively. The getters return the raw int,
     * so callers map it back with fromValue where one exists.
     */
    private int mReason;
    private int mStatus;
    private String mNumber;
    private int mType;


    public String getNumber() {
        return mNumber;
    }


    public int getReason() {
        return mReason;
    }


    public int getStatus() {
        return mStatus;
    }


    public int getType() {
        return mType;
    }


    public void setNumber(String number) {
        this.mNumber = number;
    }


    /**
     * Stores the raw int without a range check; setReasonValue parses a name instead.
     */
    public void setReason(int reason) {
        this.mReason = reason;
    }


    /**
     * Trace: setReasonValue("Unanswered") matches UNANSWERED and stores 2. setReasonValue("none")
     * or null gets a null lookup, logs, and leaves mReason as it was.
     */
    public void setReasonValue(String reason) {
        REASON optionId = REASON.fromString(reason);
        if (optionId != null) {
            switch (optionId) {
                case UNCONDITIONAL:
                    this.mReason = REASON.UNCONDITIONAL.getValue();
                    break;
                case BUSY:
                    this.mReason = REASON.BUSY.getValue();
                    break;
                case UNREACHABLE:
                    this.mReason = REASON.UNREACHABLE.getValue();
                    break;
                case UNANSWERED:
                    this.mReason = REASON.UNANSWERED.getValue();
                    break;
                default:
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setReasonValue"), "CONTACT", "Unknown option Id");
                    break;
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setReasonValue"), "CONTACT", "Unknown option Id, REASON is null");
        }

    }


    public void setStatus(int status) {
        this.mStatus = status;
    }


    /**
     * Same pattern for status: "ENABLED" stores 1. Unknown text leaves mStatus unchanged, which
     * for a new instance stays 0, disabled.
     */
    public void setStatusValue(String status) {
        STATUS optionId = STATUS.fromString(status);
        if (optionId != null) {
            switch (optionId) {
                case DISABLED:
                    this.mStatus = STATUS.DISABLED.getValue();
                    break;
                case ENABLED:
                    this.mStatus = STATUS.ENABLED.getValue();
                    break;
                default:
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setStatusValue"), "CONTACT", "Unknown option Id");
                    break;
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setStatusValue"), "CONTACT", "Unknown option Id, Reason is null");
        }

    }


    public void setType(int type) {
        this.mType = type;
    }


    /**
     * Same pattern for type: "internal" stores 1, while an unknown name only logs and keeps mType.
     */
    public void setTypeValue(String type) {
        TYPE optionId = TYPE.fromString(type);
        if (optionId != null) {
            switch (optionId) {
                case VOICEMAIL:
                    this.mType = TYPE.VOICEMAIL.getValue();
                    break;
                case INTERNAL:
                    this.mType = TYPE.INTERNAL.getValue();
                    break;
                case EXTERNAL:
                    this.mType = TYPE.EXTERNAL.getValue();
                    break;
                default:
                    STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setTypeValue"), "CONTACT", "Unknown option Id");
                    break;
            }
        } else {
            STWLoggerHelper.LOGGER.d(Pair.create(CLASS_NAME, "setTypeValue"), "CONTACT", "Unknown option Id, TYPE is null");
        }

    }


    /**
     * Prints the raw ints, not the names. A fresh instance gives
     * CallForwardingSettingsProfile{Reason=0, Status=0, Number='null', Type=0}, since
     * StringBuilder appends a null number as the text null.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("CallForwardingSettingsProfile{");
        sb.append("Reason=").append(mReason);
        sb.append(", Status=").append(mStatus);
        sb.append(", Number='").append(mNumber).append('\'');
        sb.append(", Type=").append(mType);
        sb.append('}');
        return sb.toString();
    }
}
