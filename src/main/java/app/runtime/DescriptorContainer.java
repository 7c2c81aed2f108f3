package app.runtime;

import app.lazy.LazyMarker;
import app.util10.KCallable;
import functions.ChannelToggleListener;
import functions.Function0;
import functions.Function1;
import functions.Function2;
import functions.Function4;
import functions.Function5;
import functions.Function6;
import functions.Function7;

/**
 * Lets one object be used as a function of any of these arities, and also as a KCallable and a
 * LazyMarker.
 */
public interface DescriptorContainer extends Function0, Function1, Function2, ChannelToggleListener, Function4, Function5, Function6, Function7, KCallable, LazyMarker {
}
