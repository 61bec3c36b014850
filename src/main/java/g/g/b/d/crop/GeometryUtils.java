package g.g.b.d.crop;

import android.graphics.RectF;

public class GeometryUtils {

	/**
	 * This method calculates the lengths of two consecutive segments of the provided coordinates.
	 * <p>
	 * It calculates the length between ( x1, y1 ) -> ( x2, y2 ) and ( x2, y2 ) -> ( x3, y3 ) by using distance formula.
	 *
	 * @param points array holding x1, y1, x2, y2, x3, y3 in its first six entries.
	 *
	 * @return A <code>float</code> array of length 2, containing the length of each segment.
	 */
	public static float[] segmentLengths( float[] points ) {
		float[] lengthXY = new float[ 2 ];
		// For points from rectToPoints this gives width then height: RectF(0, 0, 4, 3) yields {4,
		// 3}.
		lengthXY[ 0 ] = ( float ) Math.sqrt( Math.pow( points[ 0 ] - points[ 2 ], 2.0 ) + Math.pow( points[ 1 ] - points[ 3 ], 2.0 ) );
		lengthXY[ 1 ] = ( float ) Math.sqrt( Math.pow( points[ 2 ] - points[ 4 ], 2.0 ) + Math.pow( points[ 3 ] - points[ 5 ], 2.0 ) );
		return lengthXY;
	}

	/**
	 * This method translates a rectangle to set of points.
	 *
	 * @param r a <code>RectF</code> object that is needed to be translated to point array.
	 *
	 * @return An array of points which represents rectangles corners.
	 */
	public static float[] rectToPoints( RectF r ) {
		float[] points = new float[ 8 ];
		// Corners go clockwise from top-left: (left, top), (right, top), (right, bottom), (left,
		// bottom); RectF(0, 0, 4, 3) gives {0, 0, 4, 0, 4, 3, 0, 3}.
		points[ 0 ] = points[ 6 ] = r.left;
		points[ 1 ] = points[ 3 ] = r.top;
		points[ 2 ] = points[ 4 ] = r.right;
		points[ 5 ] = points[ 7 ] = r.bottom;
		return points;
	}

	/**
	 * This method translates set of coordinates to a rectangle.
	 * It checks minimum and maximum coordinates and draws a rectangle around edges.
	 *
	 * @param points array of four [x, y] coordinates.
	 *
	 * @return a {@link RectF} which surrounds all provided points.
	 */
	public static RectF pointsToRect( float[] points ) {
		// Starts inverted so the first point sets all four edges.
		RectF r = new RectF( Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY );
		// Reads pairs; with an odd length the last lone value is ignored.
		for ( int i = 1; i < points.length; i += 2 ) {
			final float pX = points[ i - 1 ];
			final float pY = points[ i ];
			if ( pX < r.left ) {
				r.left = pX;
			}
			if ( pY < r.top ) {
				r.top = pY;
			}
			if ( pX > r.right ) {
				r.right = pX;
			}
			if ( pY > r.bottom ) {
				r.bottom = pY;
			}
		}
		// With at least one point this changes nothing; with none, sort swaps the infinities and
		// yields an unbounded rect.
		r.sort();
		return r;
	}

	/**
	 * Calculates the center of a rectangle. Makes use of {@link RectF#centerX()} and {@link RectF#centerY()} method.
	 */
	public static float[] centerPoint( RectF r ) {
		return new float[] { r.centerX(), r.centerY() };
	}

}
