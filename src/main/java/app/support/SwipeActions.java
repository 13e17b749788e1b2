/*
 * Receives taps on the two swipe buttons by adapter position; overriding the second action is
 * optional.
 */
package app.support;

public abstract class SwipeActions {
  public void onSecondAction(int position) {}

  public abstract void onFirstAction(int position);
}
