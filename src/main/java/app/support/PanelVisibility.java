/*
 * Three panel states: none shown, left shown, right shown.
 */
package app.support;

public enum PanelVisibility {
   GONE,
   LEFT_VISIBLE,
   RIGHT_VISIBLE
}
