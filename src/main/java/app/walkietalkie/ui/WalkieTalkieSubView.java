package app.walkietalkie.ui;

import callview.CallConnectionView;

/**
 * Walkie talkie view with the call connection callbacks only.
 */
public interface WalkieTalkieSubView extends CallConnectionView {
}
