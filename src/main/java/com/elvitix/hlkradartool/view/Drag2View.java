/*
 * Container that holds movable Move2Layout boxes, each stored in a concurrent map under an integer
 * identity so callers can show, hide, query or remove a box by that number. The addDragView
 * overloads funnel into one method that wraps a child view in an inflated frame, sizes and
 * positions the box through margins, adds it to this layout and records it in the map. On every
 * draw the container's current width and height are pushed into each box, and getPeakArray reads a
 * box's edges back in this layout's pixel coordinates.
 */
package com.elvitix.hlkradartool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvitix.hlkradartool.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Drag2View extends RelativeLayout {

    private static final String TAG = "DragView";
    private Context mContext;
    /**
     * Keyed by identity; the five-argument addDragView ignores an identity already present.
     */
    private volatile ConcurrentHashMap<Integer, Move2Layout> move2LayoutMap;
    private int mLocalIdentity = 0;
    /**
     * Default minimum box size in pixels, used by the overloads that take no explicit minimum.
     */
    private int mMinHeight = 100;
    private int mMinWidth = 100;
    public Drag2View(Context context) {
        super(context);
        init(context, this);
    }

    public Drag2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, this);
    }

    public Drag2View(Context context, AttributeSet attrs,
                     int defStyle) {
        super(context, attrs, defStyle);
        init(context, this);
    }

    private void init(Context context, final Drag2View dragView) {
        mContext = context;
        move2LayoutMap = new ConcurrentHashMap();
        // ViewGroups skip onDraw by default; clearing this flag makes onDraw run so the boxes
        // receive the container size.
        setWillNotDraw(false);

    }
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (move2LayoutMap != null) {
            for (Map.Entry<Integer, Move2Layout> entry : move2LayoutMap
                    .entrySet()) {
                int width = getWidth();
                int height = getHeight();
                // Sent to every box on each draw, so the boxes see the latest size after layout
                // changes.
                entry.getValue().setViewWidthHeight(width, height);
            }
        }
    }
    /**
     * Returns {left, top, right, bottom} of the box in pixels relative to this view, or null when
     * no box has that identity.
     */
    public int[] getPeakArray(int identity){
        if (move2LayoutMap==null||move2LayoutMap.size()==0||move2LayoutMap.get(identity)==null){
            return null;
        }
        int[] left= {move2LayoutMap.get(identity).getLeft(),
                move2LayoutMap.get(identity).getTop(),
                move2LayoutMap.get(identity).getRight(),
                move2LayoutMap.get(identity).getBottom()};
        Log.e(TAG,"getPeakArray: "+move2LayoutMap.get(identity).getLeft());
        return left;
    }
    public int getOrigin(){
        // Horizontal centre in pixels, e.g. 540 for a 1080-pixel-wide view, and 0 before the first
        // layout.
        return (getWidth()/2);
    }

    private void setMinHeight(int miniHeight) {
        mMinHeight = miniHeight;
    }

    private void setMinWidth(int miniWidth) {
        mMinWidth = miniWidth;
    }

    /**
     * Uses the default minimum sizes; the fifth int is passed on as the bottom edge.
     */
    public void addDragView(View child, int left, int top, int right,
                            int button, boolean fixedSize, boolean showBg, int identity,boolean canMove) {
        addDragView(child, left, top, right, button, fixedSize, showBg,
                mMinWidth, mMinHeight, identity,canMove);
    }
    public void addDragView(int id, int left, int top, int right,
                            int button, boolean fixedSize, boolean showBg, int identity,boolean canMove) {
        View child = LayoutInflater.from(mContext).inflate(id, null);
        TextView tv_radar=(TextView)child.findViewById(R.id.move_text);
        // Identities 1, 2 and 3 give the label a translucent red, yellow or purple background; any
        // other identity keeps the layout's own background, and the label always shows the number.
        if (identity==1){
            tv_radar.setBackgroundColor( getResources().getColor(R.color.tran_50_red));
        }else if (identity==2){
            tv_radar.setBackgroundColor( getResources().getColor(R.color.tran_50_yellow));
        }else if (identity==3){
            tv_radar.setBackgroundColor( getResources().getColor(R.color.tran_50_purple));
        }
        tv_radar.setText(""+identity);
        addDragView(child, left, top, right, button, fixedSize, showBg,
                mMinWidth, mMinHeight, identity,canMove);
    }


    public void addDragView(int id, int left, int top, int right,
                            int button, boolean fixedSize, boolean showBg, int miniWidth,
                            int miniHeight, int identity,boolean canMove) {
        View child = LayoutInflater.from(mContext).inflate(id, null);
        addDragView(child, left, top, right, button, fixedSize, showBg,
                miniWidth, miniHeight, identity ,canMove);
    }

    /**
     * Width and height come from the edges and are raised to the minimums, and the left and top
     * margins place the box in this RelativeLayout. For example, left 40, right 140, top 20 and
     * bottom 60 with minimums of 100 give a 100×100 box at (40, 20), because the height of 40 is
     * raised to 100.
     */
    public void addDragView(View child, int left, int top, int right,
                            int bottom, boolean fixedSize, boolean showBg, int miniWidth,
                            int miniHeight, int identity,boolean canMove) {

        int id =identity;
        Move2Layout moveLayout = new Move2Layout(mContext,canMove);
        moveLayout.setClickable(true);

        moveLayout.setMinHeight(miniHeight);
        moveLayout.setMinWidth(miniWidth);

        int width = right - left;
        int height = bottom - top;
        Log.e(TAG,"addDragView3: "+bottom+","+top);
        width = (width < miniWidth) ? miniWidth : width;
        height = (height < miniHeight) ? miniHeight : height;
        Log.e(TAG,"addDragView4: "+width+","+height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                width, height);
        layoutParams.setMargins(left, top, 0, 0);


        moveLayout.setLayoutParams(layoutParams);
        // The child fills add_your_view_here inside an inflated drag_sub_view frame; showBg only
        // changes the background of change_bg.
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
                mContext).inflate(R.layout.drag_sub_view, null);
        LinearLayout relativeLayout = (LinearLayout) linearLayout
                .findViewById(R.id.add_your_view_here);
        LinearLayout.LayoutParams subLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


        relativeLayout.addView(child, subLayoutParams);
        if (showBg) {
            LinearLayout changeBg = (LinearLayout) linearLayout
                    .findViewById(R.id.change_bg);
            changeBg.setBackgroundResource(R.drawable.corners_bg2);
        }
        moveLayout.addView(linearLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        moveLayout.setFixedSize(fixedSize);
        moveLayout.setIdentity(id);
        addView(moveLayout);
        // The box is registered after addView, so it is in the map only once it is in the layout.
        move2LayoutMap.put(id, moveLayout);
    }
    public void addDragView(int id, boolean fixedSize,
                            boolean showBg, int identity,boolean canMove) {
        // This overload allows at most one box per identity and ignores a repeat call.
        if (move2LayoutMap.get(identity)!=null){
            return;
        }
        View child = LayoutInflater.from(mContext).inflate(id, null);
        TextView tv_radar=(TextView)child.findViewById(R.id.move_text);
        if (identity==1){
            tv_radar.setTextColor(getResources().getColor(R.color.white));
        }else if (identity==2){
            tv_radar.setTextColor( getResources().getColor(R.color.tran_50_yellow));
        }else if (identity==3){
            tv_radar.setTextColor( getResources().getColor(R.color.tran_50_purple));
        }
        tv_radar.setText(""+identity);
        // Identities 1 and 2 get their own slots along the top, and every other identity gets the
        // third slot. Each is 50 dp square, e.g. 20–70 dp across and 10–60 dp down for identity 1.
        // At density 1.5 that is 75 px, which the 100-pixel default minimum raises to 100.
        if (identity==1){
            addDragView(child, dpToPx(mContext,20), dpToPx(mContext,10), dpToPx(mContext,70),
                    dpToPx(mContext,60), fixedSize, showBg, identity,canMove);
        }else if (identity==2){
            addDragView(child, dpToPx(mContext,90), dpToPx(mContext,10), dpToPx(mContext,140),
                    dpToPx(mContext,60), fixedSize, showBg, identity,canMove);
        }else {
            addDragView(child, dpToPx(mContext,160), dpToPx(mContext,10), dpToPx(mContext,210),
                    dpToPx(mContext,60), fixedSize, showBg, identity,canMove);
        }


    }
    /**
     * Removes every box from both the layout and the map; ConcurrentHashMap permits removal while
     * its entry set is being iterated.
     */
    public synchronized void onDeleteMoveLayout(){
        if (move2LayoutMap==null||move2LayoutMap.size()==0){
            return;
        }
        for (Map.Entry<Integer, Move2Layout> entry : move2LayoutMap
                .entrySet()) {
            int tag = entry.getKey();

            removeView(entry.getValue());
            move2LayoutMap.remove(tag);
        }

    }
    /**
     * 显示
     */
    public boolean showMoveLayout(int identity) {
        // Returns true only when the box exists and has been made visible. An empty or null map
        // gives false, and a null map is replaced by a new empty one.
        if (move2LayoutMap!=null){
            if (move2LayoutMap.size()==0){

            }else {
                if (move2LayoutMap.get(identity) != null) {
                    move2LayoutMap.get(identity).setVisibility(View.VISIBLE);
                    return true;
                }else {
                    return false;
                }
            }
        }else {
            move2LayoutMap =new ConcurrentHashMap();
        }
        return false;

    }

    /**
     * 隐藏
     */
    public void dismissMoveLayout(int identity) {
        // GONE hides the box and also frees its space in the layout; unknown identities are
        // ignored.
        if (move2LayoutMap != null) {
            if (move2LayoutMap.size()==0){
            }else {
                if (move2LayoutMap.get(identity) != null) {
                    move2LayoutMap.get(identity).setVisibility(View.GONE);
                }
            }
        }else {
            move2LayoutMap =new ConcurrentHashMap();
        }

    }

    /**
     * 是否存在
     */
    public boolean existMoveLayout(int identity) {
        if (move2LayoutMap != null&&move2LayoutMap.size()!=0&&move2LayoutMap.get(identity)!=null) {
            return true;
        }
        return false;

    }

    public static   int dpToPx(Context context,float value){

        // Converts dp to pixels using the screen density and truncates, e.g. 20 dp at density
        // 2.625 is 52.5 and becomes 52.
        return  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value,context.getResources().getDisplayMetrics());
    }
}
