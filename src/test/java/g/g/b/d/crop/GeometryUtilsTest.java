/*
 * Checks that GeometryUtils converts between a RectF and its four corner points, and that it
 * derives side lengths and the centre point.
 */
package g.g.b.d.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {
    @Test
    public void convertsBetweenRectsAndPoints() {
        float[] points = GeometryUtils.rectToPoints(new RectF(1, 2, 5, 5));
        // The corners come as x,y pairs from top-left around to bottom-left: (1,2), (5,2), (5,5),
        // (1,5).
        assertArrayEquals(new float[] {1, 2, 5, 2, 5, 5, 1, 5}, points, 0f);
        // The width is 5-1=4 and the height is 5-2=3.
        assertArrayEquals(new float[] {4, 3}, GeometryUtils.segmentLengths(points), 1e-6f);
        assertArrayEquals(new float[] {3, 3.5f}, GeometryUtils.centerPoint(new RectF(1, 2, 5, 5)), 0f);

        // The x values are 4, -2 and 1, and the y values are 0, 7 and 1. The trailing unpaired 9
        // is not used.
        assertEquals(new RectF(-2, 0, 4, 7), GeometryUtils.pointsToRect(new float[] {4, 0, -2, 7, 1, 1, 9}));
        // With no points, the bounds keep their starting infinities.
        RectF none = GeometryUtils.pointsToRect(new float[0]);
        assertEquals(Float.NEGATIVE_INFINITY, none.left, 0f);
        assertEquals(Float.POSITIVE_INFINITY, none.bottom, 0f);
    }
}
