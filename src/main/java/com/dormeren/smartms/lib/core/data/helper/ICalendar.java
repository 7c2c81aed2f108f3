package com.dormeren.smartms.lib.core.data.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds iCalendar text (RFC 5545): a component is written as BEGIN:NAME, its properties one per
 * line as NAME:VALUE, its child components, then END:NAME, every line ended by CRLF.
 */
public final class ICalendar {

    private ICalendar() {
    }

    /** One property line of a component. */
    public static final class Property {
        private final String name;
        private final String value;

        public Property(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name + ":" + (value != null ? value : "");
        }
    }

    /** A component (VCALENDAR, VEVENT ...) with its properties and child components, in order. */
    public static final class Component {
        private final String name;
        private final Component parent;
        private final List<Property> properties = new ArrayList<>();
        private final List<Component> children = new ArrayList<>();

        public Component(String name, Component parent) {
            this.name = name;
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        public Component getParent() {
            return parent;
        }

        public void addProperty(Property property) {
            properties.add(property);
        }

        public void addComponent(Component component) {
            children.add(component);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("BEGIN:").append(name).append("\r\n");
            for (Property property : properties) {
                sb.append(property).append("\r\n");
            }
            for (Component child : children) {
                sb.append(child);
            }
            sb.append("END:").append(name).append("\r\n");
            return sb.toString();
        }
    }
}
