package com.dormeren.smartms.lib.core.data.item.mybusiness.conditionaldisplay;

/**
 * Operator of a display condition. Constant names equal their string names, so valueOf() and
 * getName() round-trip (DisplayCondition parses and bundles them that way). The order is the one
 * the number/date/currency evaluator switches on by ordinal: 0 equals, 1 not equals, 2 greater,
 * 3 greater or equal, 4 lower, 5 lower or equal, 6 within, 7 not in, 8 between, 9 not between,
 * 13 not empty. The names of 2 to 5, 8 and 9 are read from that evaluator, not from a server
 * sample; an operator the server names otherwise is logged as not supported by DisplayCondition.
 */
public enum OperatorEnum {

    EQUALS("EQUALS"),
    NOT_EQUALS("NOT_EQUALS"),
    GREATER("GREATER"),
    GREATER_OR_EQUAL("GREATER_OR_EQUAL"),
    LOWER("LOWER"),
    LOWER_OR_EQUAL("LOWER_OR_EQUAL"),
    WITHIN("WITHIN"),
    NOT_IN("NOT_IN"),
    BETWEEN("BETWEEN"),
    NOT_BETWEEN("NOT_BETWEEN"),
    INCLUDES("INCLUDES"),
    NOT_INCLUDES("NOT_INCLUDES"),
    EMPTY("EMPTY"),
    NOT_EMPTY("NOT_EMPTY"),
    CUSTOM("CUSTOM");

    private final String name;

    OperatorEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
