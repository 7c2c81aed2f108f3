package com.dormeren.smartms.lib.template.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds the accept and reject matcher lists built by Builder; it applies no matching of its own.
 */
public class ValidatorClassNameMatcher {

    // final attributes
    // ----------------------------------------------------------

    private final List<ClassNameMatcher> acceptMatchers;
    private final List<ClassNameMatcher> rejectMatchers;

    // constructors
    // ----------------------------------------------------------

    /**
     * Constructor by {@link Builder}
     * 
     * @param builder the {@link Builder} used to build the {@link ValidatorClassNameMatcher} instance
     */
    public ValidatorClassNameMatcher(Builder builder) {
        // The builder's lists are shared, not copied, so later builder calls, or changes through
        // the returned lists, also change this instance.
        this.acceptMatchers = builder.getAcceptMatchers();
        this.rejectMatchers = builder.getRejectMatchers();
    }

    // getters methods
    // ----------------------------------------------------------

    /**
     * Getter of the list of accepted matchers
     * 
     * @return list of accepted matchers
     */
    public List<ClassNameMatcher> getAcceptMatchers() {
        // Returns the live, mutable list.
        return acceptMatchers;
    }

    /**
     * Getter of the list of rejected matchers
     * 
     * @return list of rejected matchers
     */
    public List<ClassNameMatcher> getRejectMatchers() {
        return rejectMatchers;
    }

    /**
     * The builder used for build an instance of {@link ValidatorClassNameMatcher}
     */
    public static final class Builder {

        // attributes
        // ----------------------------------------------------------

        private final List<ClassNameMatcher> acceptMatchers;
        private final List<ClassNameMatcher> rejectMatchers;

        // constructors
        // ----------------------------------------------------------

        /**
         * default constructor.
         */
        public Builder() {
            this.acceptMatchers = new ArrayList<ClassNameMatcher>();
            this.rejectMatchers = new ArrayList<ClassNameMatcher>();
        }

        /**
         * accept the referred classes, accepted classes are added into the acceptMatchers
         * list. This method add {@link ClassNameMatcher} object to the list of accepted
         * classes
         * 
         * @param classes the classes to accept
         * @return this {@link Builder}
         */
        public Builder accept(Class<?>... classes) {
            for (Class<?> aClass : classes) {
                // Builds one exact-name matcher per class, using getName(), so nested classes use
                // the Outer$Inner form.
                this.acceptMatchers.add(new FullClassNameMatcher(aClass.getName()));
            }
            return this;
        }

        /**
         * Builds the configured {@link ValidatorClassNameMatcher} instance.
         * 
         * @return the built {@link ValidatorClassNameMatcher} instance
         */
        public ValidatorClassNameMatcher build() {
            // Every build() call returns an instance sharing the same lists, so all built
            // instances see later builder changes.
            return new ValidatorClassNameMatcher(this);
        }

        public List<ClassNameMatcher> getAcceptMatchers() {
            return acceptMatchers;
        }

        public List<ClassNameMatcher> getRejectMatchers() {
            return rejectMatchers;
        }

        /**
         * reject the referred classes, rejected classes are added into the rejectionMatchers
         * list. This method add {@link ClassNameMatcher} object to the list of rejected
         * classes
         * 
         * @param classes the classes to reject
         * @return this {@link Builder}
         */
        public Builder reject(Class<?>... classes) {
            for (Class<?> aClass : classes) {
                this.rejectMatchers.add(new FullClassNameMatcher(aClass.getName()));
            }
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against accepted regular expression
         * like patterns. This method add {@link ClassNameMatcher} object to the list of accepted
         * classes
         * 
         * @see WildcardClassNameMatcher
         * @param acceptedPatterns an array of regular expression patterns
         * @return this {@link Builder}
         */
        public Builder accept(String... acceptedPatterns) {
            for (String pattern : acceptedPatterns) {
                this.acceptMatchers.add(new WildcardClassNameMatcher(pattern));
            }
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against rejected regular expression
         * like patterns. This method add {@link ClassNameMatcher} object to the list of rejected
         * classes
         * 
         * @see WildcardClassNameMatcher
         * @param rejectedPatterns an array of regular expression patterns to reference rejected
         *            classes
         * @return this {@link Builder}
         */
        public Builder reject(String... rejectedPatterns) {
            for (String pattern : rejectedPatterns) {
                this.rejectMatchers.add(new WildcardClassNameMatcher(pattern));
            }
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against accepted regular expression
         * patterns. This method add {@link ClassNameMatcher} object to the list of accepted
         * classes
         * 
         * @see RegexpClassNameMatcher
         * @param acceptedPattern the regular expression pattern to reference accepted classes
         * @return this {@link Builder}
         */
        public Builder accept(Pattern acceptedPattern) {
            this.acceptMatchers.add(new RegexpClassNameMatcher(acceptedPattern));
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against rejected regular expression
         * patterns. This method add {@link ClassNameMatcher} object to the list of rejected
         * classes
         * 
         * @see RegexpClassNameMatcher
         * @param rejectedPattern the regular expression pattern to reference rejected classes
         * @return this {@link Builder}
         */
        public Builder reject(Pattern rejectedPattern) {
            this.rejectMatchers.add(new RegexpClassNameMatcher(rejectedPattern));
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against accepted classes or regular
         * expression. This method add {@link ClassNameMatcher} object to the list of accepted
         * classes
         * 
         * @param acceptedClassMatcher the class matcher which supplies the logic to verify
         *            class names
         * @return this {@link Builder}
         */
        public Builder accept(ClassNameMatcher acceptedClassMatcher) {
            this.acceptMatchers.add(acceptedClassMatcher);
            return this;
        }

        /**
         * add a {@link ClassNameMatcher} which can match against rejected classes or regular
         * expression. This method add {@link ClassNameMatcher} object to the list of rejected
         * classes
         * 
         * @param rejectedClassMatcher the class matcher which supplies the logic to verify rejected
         *            class names
         * @return this {@link Builder}
         */
        public Builder reject(ClassNameMatcher rejectedClassMatcher) {
            this.rejectMatchers.add(rejectedClassMatcher);
            return this;
        }

    }

}
