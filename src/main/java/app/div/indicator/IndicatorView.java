/*
 * Contract for a page indicator that receives position, offset, selection and scroll updates and
 * reports rectangles, offsets, sizes, items and page widths by position.
 */
package app.div.indicator;

import android.graphics.RectF;

public interface IndicatorView {

    void setPageOffset(int position, float offset);

    void onPageSelected(int position);

    void setSelectedPosition(int position);

    void setSlideOffset(float offset);

    void setScrollProgress(float p);

    RectF getRectForOffset(float left, float top);

    float getOffsetAt(int position);

    int getItemSize(int position);

    Object getItemAt(int position);

    int getPageWidth(int position);
}
