/*
 * Draws a vertical index of 27 evenly spaced letters, "#" then A to Z, and turns touches into
 * letter selections by their y position. On down or move into a new valid row it scrolls the
 * listener's DingweiActivity list to the first entry starting with that letter, shows and fades
 * that activity's cityDialog, shows dialogText if set, and redraws with the chosen letter
 * darkened. Up or cancel clears the selection and hides dialogText. onDraw and dispatchTouchEvent
 * share letters and selectIndex.
 */
package com.solraro.demo;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solraro.demo.hotel.DingweiActivity;

public class QuickLocationBar extends View {

    //意义在于当我们触摸导航栏时将要显示居中的字母
    public TextView dialogText;

    /**
     * Array order sets both the drawing order from top to bottom and the index a touch maps to;
     * the scroll compares these strings with list entries' first characters.
     */
    public String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * -1 means no selection; no row index equals it, so nothing is darkened.
     */
    public int selectIndex = -1;
    /**
     * One Paint is reused for every letter and reset after each, which is why all its properties
     * are set again inside the loop.
     */
    public Paint paint = new Paint();
    public OnLetterChangedListener letterListener;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Integer division: a 545 px tall bar gives 545 / 27 = 20 px per row, and the 5 px left
        // over stay empty below the last letter.
        int singleHeight = height / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(getResources().getColor(R.color.colorBlue));
            //设置字体样式为粗体
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            //设置字体不是锯齿的
            paint.setAntiAlias(true);
            //设置字体大小
            paint.setTextSize(150 * width / 320f);
            //选中限制加深颜色
            if (i == selectIndex) {
                paint.setColor(getResources().getColor(R.color.colorBlack));
                paint.setFakeBoldText(true);
            }
            //获取字符的x坐标
            float letterX = width / 2 - paint.measureText(letters[i]) / 2;
            //获取字符的y坐标
            float letterY = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], letterX, letterY, paint);
            //reset
            paint.reset();
        }
    }

    //重写构造方法
    public QuickLocationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuickLocationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickLocationBar(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int index;//记录当前选择字母索引
        int motionAction = event.getAction();
        int c = letters.length;
        // This is the fractional row, y over total height times 27: y = 300 on a 540 px bar gives
        // 15.0, index 15, letter "O". The cast truncates toward zero, so a y just above the top
        // still maps to index 0, while rows outside 0 to 26 are dropped by the bounds check.
        float singleHeight = event.getY() / getHeight() * c;
        index = (int) singleHeight;
        switch (motionAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Further move events inside the same row do nothing, so the scroll and fade run
                // once per row entered.
                if (selectIndex != index) {
                    if (index >= 0 && index < letters.length) {
                        if (letterListener != null) {
                            String letter = letters[index];
                            // Only DingweiActivity.LocationBarListener is supported; any other
                            // listener type makes this cast throw.
                            DingweiActivity.LocationBarListener listener = (DingweiActivity.LocationBarListener) letterListener;
                            // 滚动到首字母与所选字母相同的第一项
                            for (int i = 0; i < listener.activity.firstLetters.size(); i++) {
                                if (letter.equals("" + listener.activity.firstLetters.get(i).charAt(0))) {
                                    listener.activity.rvShortNames.scrollToPosition(i);
                                    break;
                                }
                            }
                            // 显示所选字母并淡出
                            DingweiActivity activity = listener.activity;
                            activity.cityDialog.setText(letter);
                            activity.cityDialog.setVisibility(VISIBLE);
                            // Alpha goes from opaque to transparent over 1000 ms; the view stays
                            // VISIBLE and is hidden only by its alpha.
                            ObjectAnimator animator = ObjectAnimator.ofFloat(activity.cityDialog, "alpha", new float[]{1.0F, 0.0F});
                            animator.setDuration(1000L);
                            animator.start();
                        }
                        if (dialogText != null) {
                            dialogText.setText(letters[index]);
                            dialogText.setVisibility(VISIBLE);
                        }
                        // Only in-range indices are stored, so selectIndex is always -1 or a valid
                        // position in letters.
                        selectIndex = index;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // Lifting the finger or a cancelled gesture clears the selection, so the next
                // touch on the same letter acts again.
                selectIndex = -1;
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
                if (dialogText != null) {
                    dialogText.setVisibility(GONE);
                }

                break;
        }
        // Returning true for every action consumes the whole gesture, so later move and up events
        // keep arriving at this view.
        return true;
    }

    /**
     * Stores the listener that dispatchTouchEvent reads; with null, touches skip the scroll and
     * the cityDialog fade.
     */
    public void setOnTouchLitterChangedListener(OnLetterChangedListener letterListener) {
        this.letterListener = letterListener;
    }

    public void setTextDialog(TextView dialogText) {
        this.dialogText = dialogText;
    }

    //对外监听接口
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);

        void onNoLetterActive();
    }
}
