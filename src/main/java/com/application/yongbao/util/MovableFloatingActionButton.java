package com.application.yongbao.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.application.yongbao.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

// 위치 이동이 가능한 Floating Action Button 구현을 위한 클래스
@SuppressWarnings("unused")
public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {

    private static final int SET_MFAB_ALPHA         = 0;                            // 버튼 투명화 핸들러 Message ID
    private static final int MFAB_DELAY_TIME        = 3000;                         // 버튼을 터치 하지 않았을 때 이미지와 배경 투명화를 위한 지연 시간(3초)
    private static final int DURATION               = 300;                          // 이동시 애니메이션 관련 변수
    private static final float CLICK_DRAG_TOLERANCE = 10.0f;                        // Pixels, this value will be device dependent
    /**
     * Static, so every instance shares it, and each constructor's init() overwrites it with that
     * instance's getCustomSize().
     */
    private static int MFAB_SIZE;                                                   // FAB 사이즈
    private float dX;                                                               // 버튼 이동 관련 변수
    private float dY;                                                               // 버튼 이동 관련 변수
    private float downRawX;                                                         // 버튼 이동 관련 변수
    private float downRawY;                                                         // 버튼 이동 관련 변수
    /**
     * Set only in onTouch, before the fade message is posted, so the handler never reads it before
     * the first touch.
     */
    private MovableFloatingActionButton mFab;                                       // 이동 가능한 FAB
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);             // 버튼 글자를 쓰는 Paint
    private String mLabel;                                                          // 버튼 글자

    // 일정 시간 터치가 없으면 버튼 이미지와 배경을 투명하게 바꾸는 핸들러
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only SET_MFAB_ALPHA is ever posted. This swaps in the faded image and tint, and the
            // next onTouch restores the opaque ones.
            switch (message.what) {
                case SET_MFAB_ALPHA :
                    mFab.setImageResource(R.mipmap.icon_home_fab_a);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_alpha_bg_color)));
                    break;
            }
        }
    };


    public MovableFloatingActionButton(Context context) {
        super(context);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this. The button registers itself as its own touch listener, so all
     * touches go through onTouch below.
     */
    private void init() {
        MFAB_SIZE = getCustomSize();
        this.setOnTouchListener(this);
        mLabel = getContext().getString(R.string.home);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setShadowLayer(3, 0, 0, Color.BLACK);
        // 10sp is converted to pixels for the current display. For example, density 3.0 at font
        // scale 1.0 gives 30 px.
        mLabelPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    // 이미지만으로는 무슨 버튼인지 알 수 없어서 이미지 아래에 글자를 쓴다(그림자로 밝은 배경에서도 보이게 한다)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The y argument is the text baseline, not its top. For example, a height of 168 px puts
        // the baseline at about 137.8 px, centred horizontally.
        canvas.drawText(mLabel, getWidth() / 2f, getHeight() * 0.82f, mLabelPaint);
    }

    /**
     * Snaps the button to the parent's bottom-right corner at once (duration 0). The parent must
     * already be laid out, or its size is 0 and the position goes negative.
     */
    public void resetPosition() {
        View parentView = (View) getParent();
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();

        this.animate()
                .x(parentWidth - MFAB_SIZE)
                .y(parentHeight - MFAB_SIZE)
                .setDuration(0)
                .start();
    }

    // 화면의 사방 중에 버튼이 터치가 마지막에 일어난 곳과 가장 가까운 곳으로 이동
    private void backToSide(View view, MotionEvent event) {
        View parentView = (View) view.getParent();
        int parentWidth = parentView.getWidth();
        int parentHeight = parentView.getHeight();
        // buttonSize / 2 is integer division. For example, a size of 167 subtracts 83.
        int buttonSize = MFAB_SIZE;

        int[] parentLocation = new int[2];                                          // 화면에서 부모 뷰의 위치
        parentView.getLocationOnScreen(parentLocation);
        // Raw coordinates are screen-based, but view x/y are parent-relative, so the parent's
        // screen offset is subtracted.
        float rawX = event.getRawX() - parentLocation[0];                           // 버튼을 터치한 x 좌표(부모 뷰 기준)
        float rawY = event.getRawY() - parentLocation[1];                           // 버튼을 터치한 y 좌표(부모 뷰 기준)

        float x;                                                                    // 애니메이션을 위한 x 좌표
        float y;                                                                    // 애니메이션을 위한 y 좌표

        float leftDistance = rawX;                                                  // 터치한 곳에서 버튼을 왼쪽으로 이동시 이동해야 되는 거리
        float topDistance = rawY;                                                   // 터치한 곳에서 버튼을 위쪽으로 이동시 이동해야 되는 거리
        float rightDistance = parentWidth - rawX;                                   // 터치한 곳에서 버튼을 오른쪽으로 이동시 이동해야 되는 거리
        float bottomDistance = parentHeight - rawY;                                 // 터치한 곳에서 버튼을 아래쪽으로 이동시 이동해야 되는 거리

        if (leftDistance <= topDistance && leftDistance <= rightDistance && leftDistance <= bottomDistance) {
            // 버튼을 왼쪽으로 이동해야 되는 거리가 가장 짧을 때
            x = 0;
            // 세로 길이의 버튼의 크기의 1/2을 빼서 버튼 가운데를 손가락이 눌럿을 때 위치가 같게 한다.
            y = (rawY - buttonSize / 2);
            // 세로 길이가 0 보다 작으면 0으로 지정(버튼이 위로 넘어가지 않게 함).
            // 버튼의 좌표에 버튼 크기를 더한 값이 세로 길이보다 크면 세로 길이에서 버튼 크기를 뺀 값으로 세팅.
            // 버튼이 아래로 넘한지 않게 위해서.
            if (y < 0) {
                y = 0;
            } else if ((y + buttonSize) > parentHeight) {
                y = parentHeight - buttonSize;
            }
        } else if (topDistance <= leftDistance && topDistance <= rightDistance && topDistance <= bottomDistance) {
            // 버튼을 위쪽으로 이동해야 되는 거리가 가장 짧을 때
            // 버튼의 가로 길이의 1/2을 빼서 버튼 가운데를 손가락이 눌럿을 때 위치가 같게 한다.
            x = (rawX - buttonSize / 2);
            y = 0;
            // 가로 길이가 0 보다 작으면 0으로 지정(버튼이 왼쪽으로 넘어가지 않게 함).
            // 버튼의 좌표에 버튼 크기를 더한 값이 가로 길이보다 크면 가로 길이에서 버튼 크기를 뺀 값으로 세팅.
            // 버튼이 오른쪽으로 넘한지 않게 위해서.
            if (x < 0) {
                x = 0;
            } else if ((x + buttonSize) > parentWidth) {
                x = parentWidth - buttonSize;
            }
        } else if (rightDistance <= topDistance && rightDistance <= bottomDistance) {
            // 버튼을 오른쪽으로 이동해야 되는 거리가 가장 짧을 때
            x = parentWidth - buttonSize;
            // 세로 길이의 버튼의 크기의 1/2을 빼서 버튼 가운데를 손가락이 눌럿을 때 위치가 같게 한다.
            y = (rawY - buttonSize / 2);
            // 버튼의 가로 길이를 초과하면 버튼이 사라지기 때문에 이 경우 0 보다 작으면 0으로 지정.
            if (x < 0) {
                // This only takes effect when the parent is narrower than the button. For example,
                // width 100 and size 168 give x = -68, which is clamped to 0.
                x = 0;
            } else if ((x + buttonSize) > parentWidth) {
                x = parentWidth - buttonSize;
            }
            // 세로 길이가 0 보다 작으면 0으로 지정(버튼이 위로 넘어가지 않게 함).
            // 버튼의 좌표에 버튼 크기를 더한 값이 세로 길이보다 크면 세로 길이에서 버튼 크기를 뺀 값으로 세팅.
            // 버튼이 아래로 넘한지 않게 위해서.
            if (y < 0) {
                y = 0;
            } else if ((y + buttonSize) > parentHeight) {
                y = parentHeight - buttonSize;
            }
        } else {
            // 버튼을 아래쪽으로 이동해야 되는 거리가 가장 짧을 때
            // 버튼의 가로 길이의 1/2을 빼서 버튼 가운데를 손가락이 눌럿을 때 위치가 같게 한다.
            x = (rawX - buttonSize / 2);
            y = parentHeight - buttonSize;
            // 가로 길이가 0 보다 작으면 0으로 지정(버튼이 왼쪽으로 넘어가지 않게 함).
            // 버튼의 좌표에 버튼 크기를 더한 값이 가로 길이보다 크면 가로 길이에서 버튼 크기를 뺀 값으로 세팅.
            // 버튼이 오른쪽으로 넘한지 않게 위해서.
            if (x < 0) {
                x = 0;
            } else if ((x + buttonSize) > parentWidth) {
                x = parentWidth - buttonSize;
            }
            // 버튼의 좌표에 버튼 크기를 더한 값이 세로 길이보다 크면 세로 길이에서 버튼 크기를 뺀 값으로 세팅.
            // 세로 길이가 0 보다 작으면 0으로 지정(버튼이 위로 넘어가지 않게 함).
            // 버튼이 아래로 넘한지 않게 위해서.
            if (y < 0) {
                // As above, this only matters when the parent is shorter than the button.
                y = 0;
            } else if ((y + buttonSize) > parentHeight) {
                y = parentHeight - buttonSize;
            }
        }

        // The jump to the edge animates over 300 ms, unlike the drag moves, which use 0.
        view.animate()
                .x(x)
                .y(y)
                .setDuration(DURATION)
                .start();
    }

    // 버튼을 누르거나 버튼을 이동 시킬 때
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every touch event restores the opaque look and restarts the fade timer.
        mFab = (MovableFloatingActionButton) view;

        mFab.setImageResource(R.mipmap.icon_home_fab);
        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_bg_color)));

        // 타이머 만들기(이미지 투명화)
        mHandler.removeMessages(SET_MFAB_ALPHA);
        // The old message is removed first, so only one fade is ever pending. It fires 3 seconds
        // after the last touch event.
        mHandler.sendEmptyMessageDelayed(SET_MFAB_ALPHA, MFAB_DELAY_TIME);

        // 이벤트 종류에 따라 이벤트 처리
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 버튼을 누를 때

                // 버튼을 처음 눌른 곳의 좌표
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                // 이후에 어디로 이동하는지 좌표값
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                return true;
            case MotionEvent.ACTION_MOVE:
                // 버튼을 이동 할 떄

                // 테두리를 벗어나면 안되기 때문에 부모뷰의 크기와 자식뷰의 크기를 알아낸다.
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View parentView = (View) view.getParent();
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();

                // 이동된 좌표값.
                // 좌표가 0보다 작으면 0으로, 세로나 가로길이 자식의 폭을 뺀 값보다 크면 세로나 가로길이에 자식의 폭을 뺀
                // 값으로 초기화 한다.(버튼이 테두리를 벗어나지 않게 하기 위해서)
                float x = dX + event.getRawX();
                // max is applied before min, so if the parent is smaller than the view, the result
                // is negative. For example, width 1080 and view 168 keep x within 0..912.
                x = Math.max(0, x);
                x = Math.min(parentWidth - viewWidth, x);

                float y = dY + event.getRawY();
                y = Math.max(0, y);
                y = Math.min(parentHeight - viewHeight, y);

                // 버튼을 이동 시키는 애니메이션
                view.animate()
                        .x(x)
                        .y(y)
                        .setDuration(0)
                        .start();
                return true;
            case MotionEvent.ACTION_UP:
                // 버튼을 때었을 때

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                // Movement is measured in raw pixels, not dp. It counts as a click only if both
                // axes moved strictly less than 10 px, so exactly 10 is a drag.
                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    // 버튼을 클릭할 때

                    return performClick();
                } else {
                    // 버튼을 드라그 해서 이동시킬 때

                    backToSide(view, event);
                    return true;
                }
            default:
                // This gets ACTION_CANCEL and any action carrying pointer-index bits, because
                // getAction() is not masked.
                return super.onTouchEvent(event);
        }
    }
}
