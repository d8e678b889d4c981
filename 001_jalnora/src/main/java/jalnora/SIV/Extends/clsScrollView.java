/*
 * A ScrollView that can queue scroll offsets before it has been laid out and apply them on the
 * next layout pass. It can also smooth-scroll so that a nested descendant's top lines up with the
 * top of the viewport. planScrollBy adds to two pending counters. onLayout runs the normal layout,
 * then doPlannedScroll applies the total in one scrollBy and resets the counters. scrollToView
 * finds a descendant's position inside this view by adding up getTop values while climbing the
 * parent chain.
 */
package jalnora.SIV.Extends;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

public class clsScrollView  extends ScrollView {




    // Constructeur
    public clsScrollView(Context context) {
        super(context);
    }

    public clsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public clsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }




    /**
     * Doit faire un scrollto, il est possile que le control naie pas reçu son layout et donc naie pas encore les valeurs de top... etc...
     * Donc le scrollbyX vont se rendre la !!!
     */
    private int onLayoutScrollByX=0;
    private  int onLayoutScrollByY=0;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // The normal layout runs first so that children have real positions before the queued
        // scroll is applied.
        super.onLayout(changed, l, t, r, b);

        doPlannedScroll();

    }

    /**
     * Offsets add up: calling (0, 50) and then (0, 30) before layout gives a single scrollBy(0,
     * 80) on the next layout.
     */
    public void planScrollBy(int x, int y) {
        onLayoutScrollByX+=x;
        onLayoutScrollByY+=y;
    }



    private void doPlannedScroll() {

        if (onLayoutScrollByX!=0||onLayoutScrollByY!=0) {
            scrollBy(onLayoutScrollByX, onLayoutScrollByY);
            // The counters are reset so that later layout passes do not repeat the same scroll.
            onLayoutScrollByX = 0;
            onLayoutScrollByY = 0;
        }

    }


    public void scrollToView(View view) {
        Point point = new Point();

        // The point starts at (0, 0) and collects the view's own offset plus the offset of each
        // ancestor below this scroll view.
        getDeepChildOffset(this, view.getParent(), view, point);

        smoothScrollTo(0, point.y);
    }

    /**
     * For example, a view 20 px below the top of a layout that is itself 100 px down in this
     * scroll view gives y = 120. The recursion stops when the parent is this scroll view.
     */
    private void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        if (parentGroup.equals(mainParent)) {
            return;
        }
        getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
    }
}
