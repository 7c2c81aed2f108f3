/*
 * Single-method callback for being told that a transition has finished.
 */
package app.dispatch6;

public interface TransitionFinishedListener {
  void onTransitionFinished();
}
