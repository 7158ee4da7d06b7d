/*
 * Checks liveColorPicker under Robolectric with native graphics, so drawing and colour maths run
 * for real. A 400 px square is measured and laid out, single ACTION_DOWN events are dispatched at
 * chosen points, and the resulting colour is read back as HSV. Points are chosen by their distance
 * from the centre at (200, 200), measured against the radii in the field comment.
 */
package com.bramerel.editor.live.pipcamera.chiralcode.colorpicker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class liveColorPickerTest {

    // At 400 px the wheel's radius is 116 and the value ring runs from 136 to 176.
    liveColorPicker picker = new liveColorPicker(RuntimeEnvironment.getApplication());

    /**
     * Exact 400×400 specs fix the centre and the radii that the touch points rely on.
     */
    liveColorPicker laidOut() {
        picker.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        picker.layout(0, 0, 400, 400);
        return picker;
    }

    void touch(int x, int y) {
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    float[] hsv() {
        float[] hsv = new float[3];
        Color.colorToHSV(picker.getColor(), hsv);
        return hsv;
    }

    @Test
    public void measuresSquareOnTheSmallerSide() {
        // The width may be 300 and the height at most 200; the picker takes the smaller, 200, for
        // both sides.
        picker.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(200, picker.getMeasuredWidth());
        assertEquals(200, picker.getMeasuredHeight());
    }

    @Test
    public void touchOnWheelPicksTheColourDrawnThere() {
        Bitmap drawn = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        laidOut().draw(new Canvas(drawn));

        // (150, 230) is 58.3 px from the centre, inside the 116 px wheel, and 58.3/116 ≈ 0.50
        // matches the saturation asserted below.
        touch(150, 230);

        int wheel = drawn.getPixel(150, 230);
        int picked = picker.getColor();
        assertEquals(Color.red(wheel), Color.red(picked), 4);
        assertEquals(Color.green(wheel), Color.green(picked), 4);
        assertEquals(Color.blue(wheel), Color.blue(picked), 4);
        assertEquals(329.0, hsv()[0], 1);
        assertEquals(0.5, hsv()[1], 0.02);
    }

    @Test
    public void touchOnRightRingSetsValueOnly() {
        laidOut().setColor(Color.RED);
        // (310, 310) is 155.6 px from the centre, within the 136–176 ring and right of centre;
        // red's hue and saturation are kept.
        touch(310, 310);
        assertEquals(0, hsv()[0], 0.5);
        assertEquals(1, hsv()[1], 0.01);
        assertEquals(0.75, hsv()[2], 0.01);
    }

    @Test
    public void touchOutsideWheelAndRingKeepsColour() {
        laidOut().setColor(Color.RED);
        touch(44, 200);  // the left half-ring that shows the colour
        touch(325, 200); // between the wheel and the value ring
        // The distances are 156 px and 125 px. The first is within the ring's range but left of
        // centre, and the second falls in the 116–136 gap.
        assertEquals(Color.RED, picker.getColor());
    }

    @Test
    public void colourSurvivesSavedInstanceState() {
        picker.setColor(0xFF336699);
        // Hierarchy state is keyed by view id, so both pickers need the same id or nothing is
        // saved or restored.
        picker.setId(1);
        SparseArray<Parcelable> state = new SparseArray<>();
        picker.saveHierarchyState(state);

        liveColorPicker restored = new liveColorPicker(RuntimeEnvironment.getApplication());
        restored.setId(1);
        restored.restoreHierarchyState(state);
        assertEquals(picker.getColor(), restored.getColor());
    }
}
