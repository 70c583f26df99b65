/*
 * Evaluates the DivCorners radius through the resolver, converts it to pixels and repeats that
 * value eight times. The eight values are the x and y radius for each of the four corners, in the
 * layout Android rounded-rectangle APIs expect. Only the single uniform radius field is read.
 */
package app.div.corners;

import android.util.DisplayMetrics;

import dimensions.DimensionConverter;
import expressions.Expression;
import expressions.ExpressionResolver;
import model.DivCorners;

public abstract class CornerRadii {

    public static final float[] toCornerRadii(
            DivCorners divCorners,
            DisplayMetrics displayMetrics,
            ExpressionResolver resolver
    ) {
        return resolveCornerRadii(divCorners, displayMetrics, resolver);
    }

    private static final float[] resolveCornerRadii(
            DivCorners divCorners,
            DisplayMetrics metrics,
            ExpressionResolver resolver
    ) {
        final Expression<Long> radius = divCorners.radius;
        final float px = DimensionConverter.toPixels(radius == null ? null : radius.evaluate(resolver), metrics);
        return new float[]{px, px, px, px, px, px, px, px};
    }
}
