/*
 * Interface that adds no members to CallConnectionView, so implementers need only what that
 * interface requires.
 */
package app.walkietalkie.ui;

import calling.ui.CallConnectionView;

public interface WalkieTalkieSubView extends CallConnectionView {
}
