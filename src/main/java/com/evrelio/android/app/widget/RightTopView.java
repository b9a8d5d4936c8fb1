/*
 * A FrameLayout for exactly two children. It puts the second child in the top-right corner and
 * insets the first by half the second child's size on each side, so the second child overlaps the
 * first one's corner. Sizes are saved in onMeasure and used in onLayout.
 */
package com.evrelio.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RightTopView extends FrameLayout {

    public RightTopView(Context context) {
        super(context);
    }

    public RightTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int measuredWidth;
    private int measuredHeight;
    private int secondChildWidth;
    private int secondChildHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       // Any other number of children throws during measure.
       if(getChildCount()!=2){
           throw new IllegalStateException("you should have two child ,你必须拥有两个子控件");
       }
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        secondChildWidth = getChildAt(1).getMeasuredWidth();
        secondChildHeight = getChildAt(1).getMeasuredHeight();

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super lays the children out first, then the two explicit layout calls below set their
        // final positions.
        super.onLayout(changed, left, top, right, bottom);

        //确定背景的位置
        getChildAt(0).layout(secondChildWidth/2,secondChildHeight/2,measuredWidth-secondChildWidth/2,measuredHeight-secondChildHeight/2);
        // For a 200x100 container and a 40x20 second child, the first child spans (20,10)-(180,90)
        // and the second spans (160,0)-(200,20).
        getChildAt(1).layout(measuredWidth-secondChildWidth,0,measuredWidth,secondChildHeight);
    }
}
