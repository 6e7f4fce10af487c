/*
 * Puts a global-layout listener on the first child of the activity's content frame. Whenever the
 * height of the window's visible area changes, it sets that child's layout height to the new value
 * and requests a layout. The listener is the only reference to the instance. assistActivity must
 * run after setContentView, because it reads child 0 of android.R.id.content.
 */
package com.application.yongbao.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// 전체 화면에서는 키보드가 올라와도 화면이 줄어들지 않으므로(Android 버그 5497),
// 콘텐츠 뷰의 높이를 키보드를 뺀 보이는 영역의 높이로 맞추는 클래스
public class AndroidBug5497Workaround {

    private View mChildOfContent;                                                   // setContentView로 넣은 뷰
    /**
     * Starts at 0, so the first nonzero height is always applied. After that, an unchanged height
     * is skipped, which stops the layout request from setting off another resize on every layout
     * pass.
     */
    private int mUsableHeightPrevious;                                              // 마지막으로 맞춘 높이

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect rect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(rect);
        int usableHeightNow = rect.height();
        if (usableHeightNow != mUsableHeightPrevious) {
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            params.height = usableHeightNow;
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
