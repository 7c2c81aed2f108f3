package com.dormeren.smartms.lib.template.serialization;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;


/**
 * Decorator implementation of an {@link Intent} allowing to validate class name(s) of the
 * object(s)
 * 
 */
public class ValidatingIntent {

    // list of accepted classes
    private final Set<ClassNameMatcher> acceptMatchers = new HashSet<ClassNameMatcher>();
    // list of rejected classes
    private final Set<ClassNameMatcher> rejectMatchers = new HashSet<ClassNameMatcher>();
    // intent base
    private final Intent mIntent;
    // ready to work with intent
    private boolean mReady = false;

    /**
     * default constructor
     * 
     * @param aIntent the intent to wrap
     */
    public ValidatingIntent(Intent aIntent) {
        this.mIntent = aIntent;
    }

    /**
     * Always throws; callers rely on this to stop validation of the current name.
     */
    private void invalidClassNameFound(String aClassName) throws InvalidClassException {
        throw new InvalidClassException("Class name not accepted: " + aClassName);
    }

    /**
     * Reject matchers are checked first, so a name matched by both lists is always rejected; a
     * name matched by no accept matcher is also rejected, so an empty accept list rejects
     * everything.
     */
    private void validateClassName(String aClassName) throws InvalidClassException {
        for (ClassNameMatcher matcher : this.rejectMatchers) {
            if (matcher.matches(aClassName)) {
                // Throws, so the accept loop below is never reached for a rejected name.
                this.invalidClassNameFound(aClassName);
            }
        }
        for (ClassNameMatcher matcher : this.acceptMatchers) {
            if (matcher.matches(aClassName)) {
                return; // break from loop
            }
        }
        this.invalidClassNameFound(aClassName); // no matcher was found for this class name
    }

    /**
     * accept the referred classes, accepted classes are added into the acceptMatchers
     * list. This method add {@link ClassNameMatcher} object to the list of accepted
     * classes
     * 
     * @param aClasses the classes to accept
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent accept(Class<?>... aClasses) throws OperationNotAllowed {
        // Configuration is only allowed before ready() is called; every accept and reject overload
        // keeps this rule.
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        for (Class<?> aClass : aClasses) {
            // Each class becomes its own exact-name matcher; getName() gives the binary name, so a
            // nested class is written as Outer$Inner.
            this.acceptMatchers.add(new FullClassNameMatcher(aClass.getName()));
        }
        return this;
    }

    /**
     * Returns true if the given key is contained in the various bundles of extra data supported
     * by Intent.
     * 
     * @param key The key to check.
     * @return true if the key is part of the Bundle, false otherwise.
     */
    public boolean containsKey(String key) {
        Bundle extras;
        try {
            extras = this.getExtras();
        } catch (InvalidClassException e) {
            return false;
        }
        if (extras == null) {
            return false;
        }
        return extras.containsKey(key);
    }

    /**
     * Validates the runtime class of the action, which is always String, so this passes only when
     * String is accepted.
     */
    public String getAction() throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        String action = this.mIntent.getAction();
        if (action != null) {
            String className = action.getClass().getName();
            this.validateClassName(className);
        }
        return action;
    }

    /**
     * Return the boolean data associated with the Intent, or default value if defValue is not
     * there.
     * 
     * @param name - The name of the desired item.
     * @param defaultValue - the value to be returned if no value of the desired type is stored for the given name.
     * 
     * @return the value of an item that previously added with putExtra(), or the default value if none was found.
     * 
     * @throws InvalidClassException thrown when Boolean class name is not valid
     */
    public boolean getBooleanExtra(String name, boolean defaultValue) throws InvalidClassException {
        // The value is read before validation, and a primitive has no runtime class, so the
        // Boolean class name is checked whatever the stored value; a null intent throws a
        // NullPointerException here, unlike the null-safe getters.
        boolean booleanExtra = this.mIntent.getBooleanExtra(name, defaultValue);
        String className = Boolean.class.getName();
        this.validateClassName(className);
        return booleanExtra;
    }

    /**
     * Returns null for a null intent or absent clip data without validating; otherwise the runtime
     * class of the clip data must be accepted.
     */
    public ClipData getClipData() throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        ClipData clipData = this.mIntent.getClipData();
        if (clipData != null) {
            String className = clipData.getClass().getName();
            this.validateClassName(className);
        }
        return clipData;
    }

    /**
     * The runtime class checked is the concrete Uri subclass, not Uri itself, so accepting
     * Uri.class alone does not match it; a pattern or a matcher is needed.
     */
    public Uri getData() throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        Uri uriExtra = this.mIntent.getData();
        if (uriExtra != null) {
            String className = uriExtra.getClass().getName();
            this.validateClassName(className);
        }
        return uriExtra;
    }

    /**
     * Returns the optional extras stored in this Intent.
     * 
     * @return a Bundle of all of the assigned extras
     * @throws InvalidClassException thrown when the Bundle class is not valid
     */
    public Bundle getExtras() throws InvalidClassException {
        // Only the Bundle's own class is checked, never the classes of the values inside it.
        if (this.mIntent == null) {
            return null;
        }
        Bundle extras = this.mIntent.getExtras();
        if (extras != null) {
            this.validateClassName(extras.getClass().getName());
        }
        return extras;
    }

    /**
     * Return the int data associated with the Intent, or {@code defaultValue} if there is no such element.
     * 
     * @param name - The name of the desired item.
     * @param defaultValue - the value to be returned if no value of the desired type is stored with the given name.
     * @return the value of an item that previously added with putExtra(), or the default value if none was found.
     * 
     * @throws InvalidClassException thrown when the {@link Integer} class is not valid
     */
    public int getIntExtra(String name, int defaultValue) throws InvalidClassException {
        // As with the boolean getter, the Integer class name is checked regardless of the stored
        // value, and a null intent is not guarded.
        int intExtra = this.mIntent.getIntExtra(name, defaultValue);
        String className = Integer.class.getName();
        this.validateClassName(className);
        return intExtra;
    }

    /**
     * Return the {@link KeyEvent} data associated with the Intent, or {@code null} if there is no such element.
     * 
     * @param name in The name of the desired item.
     * @return the value of an item that previously added with putExtra(), or null if none was
     * found.
     * @throws InvalidClassException thrown when the {@link KeyEvent} class is not valid
     */
    public KeyEvent getKeyEvent(String name) throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        // The extra is cast to KeyEvent on assignment, so a different Parcelable under this name
        // fails with ClassCastException before validation runs.
        KeyEvent keyEvent = this.mIntent.getParcelableExtra(name);
        if (keyEvent != null) {
            String className = keyEvent.getClass().getName();
            this.validateClassName(className);
        }
        return keyEvent;
    }

    /**
     * Returns the ArrayList<Parcelable> value associated with the given key, or null if no
     * mapping of the desired type exists for the given key or a null value is explicitly
     * associated with the key.
     * 
     * @param key The key for which to return the corresponding ArrayList<Parcelable> value.
     * @return the parcelable value, or null
     * @throws InvalidClassException thrown when the {@link Parcelable} class is not valid
     */
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String key) throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        // Only the list's own class, such as java.util.ArrayList, is validated; the element
        // classes are not checked.
        ArrayList<T> parcelableExtra = this.mIntent.getParcelableArrayListExtra(key);
        if (parcelableExtra != null) {
            String className = parcelableExtra.getClass().getName();
            this.validateClassName(className);
        }
        return parcelableExtra;
    }

    /**
     * Returns the Parcelable value associated with the given key, or null if no mapping of the
     * desired type exists for the given key or a null value is explicitly associated with the
     * key.
     * 
     * @param name The key for which to return the corresponding Parcelable value.
     * @return the parcelable value, or null
     * @throws InvalidClassException thrown when the {@link Parcelable} class is not valid
     */
    public <T extends Parcelable> T getParcelableExtra(String name) throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        // The runtime class of the extra is validated, so the accept rules must name the concrete
        // Parcelable class rather than the interface.
        T parcelableExtra = this.mIntent.getParcelableExtra(name);
        if (parcelableExtra != null) {
            String className = parcelableExtra.getClass().getName();
            this.validateClassName(className);
        }
        return parcelableExtra;
    }

    public String getStringExtra(String name) throws InvalidClassException {
        // The String class name is checked even when the extra is absent and null is returned; a
        // null intent is not guarded.
        String stringExtra = this.mIntent.getStringExtra(name);
        this.validateClassName(String.class.getName());
        return stringExtra;
    }

    /**
     * Return the MIME data type of this intent. If the type field is explicitly set, that is
     * simply returned. Otherwise, if the data is set, the type of that data is returned. If
     * neither fields are set, a null is returned.
     * 
     * @return the MIME data type of this intent, otherwise {@code null}
     * @throws InvalidClassException thrown when the {@link String} class is not valid
     */
    public String getType() throws InvalidClassException {
        if (this.mIntent == null) {
            return null;
        }
        // The type is a String, so its runtime class is always String and only the String rule
        // matters here.
        String type = this.mIntent.getType();
        if (type != null) {
            String className = type.getClass().getName();
            this.validateClassName(className);
        }
        return type;
    }

    /**
     * Check whether {@code category} is within the {@code Intent# mCategories} set.
     * 
     * @param category The category to check.
     * @return {@code true} if the category is present
     */
    public boolean hasCategory(String category) {
        // Categories are not validated, so this never throws InvalidClassException.
        if (this.mIntent == null) {
            return false;
        }
        return this.mIntent.hasCategory(category);
    }

    /**
     * finalize the validation process
     */
    public void ready() {
        this.mReady = true;
    }

    /**
     * reject the referred classes, rejected classes are added into the rejectionMatchers
     * list. This method add {@link ClassNameMatcher} object to the list of rejected classes
     * 
     * @param aClasses the classes to reject
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent reject(Class<?>... aClasses) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        for (Class<?> aClass : aClasses) {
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent accept(String... acceptedPatterns) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        for (String pattern : acceptedPatterns) {
            // Each pattern becomes one wildcard matcher; its syntax is defined by
            // WildcardClassNameMatcher.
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent reject(String... rejectedPatterns) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent accept(Pattern acceptedPattern) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        // One Pattern gives one regular expression matcher; how a match is decided is up to
        // RegexpClassNameMatcher.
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent reject(Pattern rejectedPattern) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent accept(ClassNameMatcher acceptedClassMatcher) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        // The matcher is stored as given in a HashSet, so adding the same instance twice keeps one
        // entry and checking order is not defined.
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
     * @return a ready for build {@link ValidatingIntent} instance
     * @throws OperationNotAllowed forbidden method when building
     */
    public ValidatingIntent reject(ClassNameMatcher rejectedClassMatcher) throws OperationNotAllowed {
        if (this.mReady) {
            throw new OperationNotAllowed("You are not allowed to use this method!");
        }
        this.rejectMatchers.add(rejectedClassMatcher);
        return this;
    }
}
