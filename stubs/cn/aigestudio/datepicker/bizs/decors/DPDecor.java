// Stand-in for AigeStudio DatePicker's cn.aigestudio.datepicker.bizs.decors.DPDecor (the library is
// not served): draws the background of a decorated day; by default nothing.
package cn.aigestudio.datepicker.bizs.decors;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class DPDecor {
    /** data is the day, "yyyy-MM-dd". */
    public void drawDecorBG(Canvas canvas, Rect rect, Paint paint, String data) {
    }
}
