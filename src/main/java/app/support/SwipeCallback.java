/*
 * Turns a horizontal swipe on a presentation row into a panel of one or two drawn buttons and
 * passes taps on them to a SwipeActions. During a swipe, onChildDraw installs a chain of touch
 * listeners on the RecyclerView. The swipe listener decides on release whether the panel opens,
 * the action listener waits for the next press, and the release listener hit-tests the lift point
 * against the button rectangles, calls the matching action and closes the panel. swipeState,
 * swipeEnded, keepButtons, selectedHolder and the two rectangles are shared between drawing and
 * these listeners. drawForSelected needs onChildDraw to have run first so a row is selected, and
 * it draws the rectangles that the release listener tests.
 */
package app.support;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PresentationAdapter;
import com.welvonor.android.application.WelvonorApplication;
import com.welvonor.android.database.PresentationModel;
import com.welvonor.android.models.enums.PresentationStatus;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

public final class SwipeCallback extends ItemTouchHelper.Callback {
  /**
   * Width of each button in canvas pixels; also the distance a swipe must pass to open the panel.
   */
  private final float buttonWidth;
  private final PresentationAdapter presentations;
  private SwipeActions actions;
  /**
   * Records which side's panel is open; GONE means rows draw normally and a new swipe is tracked.
   */
  private PanelVisibility swipeState;
  /**
   * Row last passed to onChildDraw; drawForSelected paints buttons on it, and the release listener
   * clears it.
   */
  private RecyclerView.ViewHolder selectedHolder;
  /**
   * Set when a finger lifts or the gesture is cancelled after a swipe, so
   * convertToAbsoluteDirection can withhold the swipe direction.
   */
  private boolean swipeEnded;
  /**
   * Hit areas from the last drawButtons call; the release listener compares the lift x against
   * them.
   */
  private RectF leftRect;
  private RectF rightRect;
  /**
   * Controls whether the second button is shown; when it is, the open row is held twice as far out
   * in onChildDraw.
   */
  private boolean keepButtons;

  public SwipeCallback(SwipeActions swipeControllerActions, PresentationAdapter presentations) {
    super();
    this.presentations = presentations;
    this.swipeState = PanelVisibility.GONE;
    this.leftRect = new RectF();
    this.rightRect = new RectF();
    this.buttonWidth = 200.0f;
    this.keepButtons = true;
    this.actions = swipeControllerActions;
  }

  @Override
  public boolean onMove(
      RecyclerView recyclerView,
      RecyclerView.ViewHolder viewHolder,
      RecyclerView.ViewHolder target) {
    // Drag reordering is never accepted.
    return false;
  }

  /**
   * A finished swipe does nothing here, so rows are not removed.
   */
  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
  }

  @Override
  public void onChildDraw(
      Canvas c,
      RecyclerView recyclerView,
      final RecyclerView.ViewHolder viewHolder,
      float dX,
      float dY,
      int actionState,
      final boolean isCurrentlyActive) {
    // Value 1 is the swipe action state; in other states the row is drawn by the plain call below
    // only when the panel is closed.
    if (actionState == 1) {
      if (this.swipeState != PanelVisibility.GONE) {
        // Holds an open row at least one button width out, or two when both buttons show. Example:
        // with both buttons and the panel open on the right, a dX of -150 becomes -400, so the
        // buttons stay uncovered.
        float buttonsWidthWithoutMargin = this.buttonWidth;
        if (this.keepButtons) {
          buttonsWidthWithoutMargin *= 2.0f;
        }
        if (this.swipeState == PanelVisibility.LEFT_VISIBLE) {
          dX = RangesKt.coerceAtLeast(dX, buttonsWidthWithoutMargin);
        }
        if (this.swipeState == PanelVisibility.RIGHT_VISIBLE) {
          dX = RangesKt.coerceAtMost(dX, -buttonsWidthWithoutMargin);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      } else {
        // While closed, each frame replaces the touch listener with one that captures this frame's
        // dX, so the release sees the latest offset.
        listenForSwipeTouch(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
      }
    }
    // A closed panel draws the row at the raw offset; an open one was already drawn clamped above.
    if (this.swipeState == PanelVisibility.GONE) {
      super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
    this.selectedHolder = viewHolder;
  }

  /**
   * Draws the buttons beside the selected row, first deciding from its presentation whether the
   * second button shows. keepButtons2 only stands when the adapter is null or the row has no
   * adapter position, such as -1. The updated keepButtons also sets the clamp width used by later
   * onChildDraw calls.
   */
  public final void drawForSelected(Canvas c, boolean keepButtons2) {
    this.keepButtons = keepButtons2;
    RecyclerView.ViewHolder holder = this.selectedHolder;
    if (holder != null) {
      PresentationAdapter presentationAdapter = this.presentations;
      if (presentationAdapter != null) {
        int position = holder.getBindingAdapterPosition();
        if (position >= 0) {
          PresentationModel model = presentationAdapter.getPresentationAt(position);
          // The second button is hidden only for ended presentations that are not permanent.
          this.keepButtons = !StringsKt.equals(
              model != null ? model.getPresentationState() : null,
              PresentationStatus.ENDED.toString(),
              false) || model == null || model.getPermanent();
        }
      }
      drawButtons(c, this.selectedHolder, this.keepButtons);
    }
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // Allows no drag directions and lets rows swipe only toward the left, since flag 4 is
    // ItemTouchHelper.LEFT.
    return ItemTouchHelper.Callback.makeMovementFlags(0, 4);
  }

  @Override
  public int convertToAbsoluteDirection(int movementFlags, int direction) {
    // After a release, reporting no direction keeps the helper from treating the gesture as a
    // completed swipe. The flag stays set while a panel is open, so later calls are blocked too
    // until the release listener clears it.
    if (this.swipeEnded) {
      this.swipeEnded = this.swipeState != PanelVisibility.GONE;
      return 0;
    } else {
      return super.convertToAbsoluteDirection(movementFlags, direction);
    }
  }

  /**
   * Final stage of the listener chain, armed by a press while the panel is open; it acts only on
   * the lift.
   */
  @SuppressLint("ClickableViewAccessibility")
  private final void listenForReleaseTouch(
      final Canvas c,
      final RecyclerView recyclerView,
      final RecyclerView.ViewHolder viewHolder,
      final float dX,
      final float dY,
      final int actionState,
      final boolean isCurrentlyActive) {
    recyclerView
        .setOnTouchListener((View.OnTouchListener)
            (v, event) -> {
              if (event.getAction() == MotionEvent.ACTION_UP) {
                // Redraws the row at offset zero, closing it visually.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    0.0f,
                    dY,
                    actionState,
                    isCurrentlyActive);

                // Replaces itself with a listener that ignores touches, so the chain ends until
                // the next swipe installs a new one.
                recyclerView.setOnTouchListener((view, event2) -> false);

                // Row clicks were disabled while the panel was open, so they are restored here.
                this.setChildrenClickable(recyclerView, true);
                this.swipeEnded = false;

                // Only x is tested, so a lift anywhere in a button's column counts. Example: with
                // the row's right edge at 1080, a lift at x 950 falls in leftRect 880–1080 and
                // calls onFirstAction, while 700 falls in rightRect 680–880 when that button is
                // shown. Bounds are exclusive, and an empty rightRect matches no x.
                final float x = event.getX();
                boolean onLeftButton = x > this.leftRect.left && x < this.leftRect.right;
                boolean onRightButton = x > this.rightRect.left && x < this.rightRect.right;

                if (onLeftButton) {
                  SwipeActions swipeActions = this.actions;
                  if (swipeActions != null) {
                    swipeActions.onFirstAction(viewHolder.getBindingAdapterPosition());
                  }
                } else if (onRightButton) {
                  SwipeActions swipeActions = this.actions;
                  if (swipeActions != null) {
                    swipeActions.onSecondAction(viewHolder.getBindingAdapterPosition());
                  }
                }

                // The panel closes whether or not a button was hit.
                this.swipeState = PanelVisibility.GONE;
                this.selectedHolder = null;
              }
              return false;
            });
  }

  /**
   * First stage: watches touches until the finger lifts or the gesture is cancelled.
   */
  @SuppressLint("ClickableViewAccessibility")
  private final void listenForSwipeTouch(
      final Canvas c,
      final RecyclerView recyclerView,
      final RecyclerView.ViewHolder viewHolder,
      final float dX,
      final float dY,
      final int actionState,
      final boolean isCurrentlyActive) {
    recyclerView
        .setOnTouchListener((View.OnTouchListener)
            (v, event) -> {
              boolean released = false;
              if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                released = true;
              }
              this.swipeEnded = released;
              if (released) {
                // The dX comes from the frame that installed this listener, and it must pass one
                // button width. Example: with width 200, dX -250 opens the right side, while -150
                // leaves the panel closed.
                if (dX < -this.buttonWidth) {
                  this.swipeState = PanelVisibility.RIGHT_VISIBLE;
                } else if (dX > this.buttonWidth) {
                  this.swipeState = PanelVisibility.LEFT_VISIBLE;
                }
                if (this.swipeState != PanelVisibility.GONE) {
                  // Arms the next stage and disables row clicks, so a press on a button does not
                  // also click the row underneath.
                  this.listenForActionTouch(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                  this.setChildrenClickable(recyclerView, false);
                }
              }
              return false;
            });
  }

  private final void setChildrenClickable(RecyclerView recyclerView, boolean clickable) {
    int childCount = recyclerView.getChildCount();
    for (int index = 0; index < childCount; index++) {
      recyclerView.getChildAt(index).setClickable(clickable);
    }
  }

  /**
   * Middle stage: a press while the panel is open arms the release listener. Every stage returns
   * false, so the RecyclerView still handles each event itself.
   */
  @SuppressLint("ClickableViewAccessibility")
  private final void listenForActionTouch(
      final Canvas c,
      final RecyclerView recyclerView,
      final RecyclerView.ViewHolder viewHolder,
      final float dX,
      final float dY,
      final int actionState,
      final boolean isCurrentlyActive) {
    recyclerView
        .setOnTouchListener((View.OnTouchListener)
            (v, event) -> {
              if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.listenForReleaseTouch(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
              }
              return false;
            });
  }

  /**
   * Lays the buttons out from the row's right edge inward: leftRect is the red rightmost button
   * and rightRect the gray one beside it. Example: a right edge of 1080 and width 200 give
   * 880–1080 and 680–880. Labels come from app string resources through the application context.
   */
  private final void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder, boolean showRightBtn) {
    View itemView = viewHolder.itemView;
    float itemRight = itemView.getRight();
    float buttonWidthWithoutMargin = this.buttonWidth;
    Paint paint = new Paint();
    float leftEdge = itemRight - buttonWidthWithoutMargin;
    RectF left = new RectF(leftEdge, itemView.getTop(), itemRight, itemView.getBottom());
    paint.setColor(Color.RED);
    c.drawRoundRect(left, 0.0f, 0.0f, paint);
    WelvonorApplication.Companion companion = WelvonorApplication.companion;
    String string = companion.getAppContext().getString(2131886216);
    drawButtonLabel(string, c, left, paint);
    this.leftRect = left;
    if (showRightBtn) {
      RectF right = new RectF(leftEdge - buttonWidthWithoutMargin, itemView.getTop(), leftEdge, itemView.getBottom());
      paint.setColor(Color.GRAY);
      c.drawRoundRect(right, 0.0f, 0.0f, paint);
      android.content.Context appContext = companion.getAppContext();
      String string2 = appContext.getString(2131886225);
      drawButtonLabel(string2, c, right, paint);
      this.rightRect = right;
    } else {
      // Emptied so a stale area cannot match a lift while the second button is hidden.
      this.rightRect = new RectF();
    }
  }

  /**
   * Centres the text: x is the button centre minus half the measured width, and the baseline sits
   * half the 40-pixel text size below the centre. Example: a centre x of 980 and text width 100
   * give x 930.
   */
  private final void drawButtonLabel(String text, Canvas c, RectF button, Paint p) {
    p.setColor(Color.WHITE);
    p.setAntiAlias(true);
    p.setTextSize(40.0f);
    float textWidth = p.measureText(text);
    c.drawText(text, button.centerX() - (textWidth / ((float) 2)), button.centerY() + (40.0f / ((float) 2)), p);
  }
}
