/*
 * Draws a start date and an optional end date as centered stacks of day number, month label and
 * optional time, in one or two columns with a small rectangle between them. setDates turns the
 * Calendars into flags and one-line StaticLayouts, then requests layout. onMeasure sizes the view
 * from those layouts, or splits an exact width into columns, and stores maxColumnWidth, which the
 * draw methods use to find each column's center. The date formats and currentYear are static and
 * shared by every instance. Set text sizes before setDates, and call reset before reusing the
 * view.
 */
package com.zalletra.customViews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.renleren.common.utils.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static com.renleren.common.extensions.ScalarExtensions.dp;

public class DateView extends View {

  public static final String TAG = "DateView";
  private static final boolean DEBUG = false;

  /**
   * Locale.US keeps month names in English whatever the device language.
   */
  private static SimpleDateFormat fullMonthFormat = new SimpleDateFormat("MMMM", Locale.US);
  private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.US);
  private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);

  private static int currentYear = 0;
  static {
    final Calendar cal = Calendar.getInstance();
    cal.setTimeZone(TimeZone.getDefault());
    // Read once at class load and not updated afterwards; shouldSetYear compares against it.
    currentYear = cal.get(Calendar.YEAR);
    // Only timeFormat is moved to the default zone, here and in updateTimezone; the month formats
    // keep the zone they had when created.
    updateTimezone();
  }

  public static void updateTimezone() {
    // Affects only times formatted afterwards; layouts already built keep their old text.
    timeFormat.setTimeZone(TimeZone.getDefault());
  }

  private TextPaint mEndDayPaint;
  private TextPaint mEndMonthPaint;
  private TextPaint mStartDayPaint;
  private TextPaint mStartMonthPaint;

  private StaticLayout mEndDayLayout;
  private StaticLayout mEndMonthLayout;
  private StaticLayout mStartDayLayout;
  private StaticLayout mStartMonthLayout;

  private StaticLayout mEndHourLayout;
  private StaticLayout mStartHourLayout;
  private TextPaint mStartHourPaint;
  private TextPaint mEndHourPaint;
  /**
   * Width of one date column in pixels; written by onMeasure and read by drawStartDate and
   * drawEndDate.
   */
  private int maxColumnWidth;

  // customizable
  private int verticalSpacing;
  private int dividerSpacing;
  private int dividerHeight;
  private int dividerWidth;
  private int minWidth;

  private boolean shouldDrawDivider;
  /**
   * When isSameYear and isSameMonth are both true, one month label is drawn centered across both
   * columns.
   */
  private boolean isSameYear;
  private boolean isSameMonth;
  private boolean hasStartDate;
  private boolean hasEndDate;


  public DateView(Context context) {
    super(context);
    init();
  }

  public DateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public DateView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public DateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {

    // Day numbers use 30dp text; month and time labels share 14dp.
    int dayTextSize = dp(30);
    int monthTextSize = dp(14);

    mStartDayPaint = new TextPaint();
    mStartDayPaint.setTypeface(Typeface.DEFAULT);

    mEndDayPaint = new TextPaint();
    mEndDayPaint.setTypeface(Typeface.DEFAULT);

    mStartMonthPaint = new TextPaint();
    mEndMonthPaint = new TextPaint();

    mStartHourPaint = new TextPaint();
    mEndHourPaint = new TextPaint();

    initPaints(monthTextSize, mStartMonthPaint, mEndMonthPaint, mStartHourPaint, mEndHourPaint);
    initPaints(dayTextSize, mEndDayPaint, mStartDayPaint);

    dividerWidth = dp(10);
    dividerHeight = dp(4);
    dividerSpacing = dp(8);
    verticalSpacing = dp(0);
    // Applies only when both dates are shown; see the end of onMeasure.
    minWidth = dp(120);
  }

  private void initPaints(final int textSize, final Paint... paints) {
    for (Paint paint : paints) {
      paint.setColor(Color.WHITE);
      paint.setTextSize(textSize);
      paint.setAntiAlias(true);
    }
  }

  @Override protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    if (widthMode != MeasureSpec.EXACTLY) {
      // A column is as wide as the widest of its day, hour and month layouts; a missing date
      // counts as 0.
      int startWidth = hasStartDate ? getMax(getLayoutWidth(mStartDayLayout), getLayoutWidth(mStartHourLayout), getLayoutWidth(mStartMonthLayout)) : 0;
      int endWidth = hasEndDate ? getMax(getLayoutWidth(mEndDayLayout), getLayoutWidth(mEndMonthLayout), getLayoutWidth(mEndHourLayout)) : 0;
      maxColumnWidth = getMax(startWidth, endWidth);
      // Example at density 1 with no padding: a 40 start column and a 30 end column, with the
      // divider on, give 40*2 + 10 + 8*2 = 106, which the minWidth check below raises to 120.
      widthSize = ((hasStartDate && hasEndDate) ? getMax(startWidth, endWidth) * 2 : getMax(startWidth, endWidth)) + (getPaddingLeft() + getPaddingRight());
      if (shouldDrawDivider) widthSize += dividerWidth + (dividerSpacing * 2);
    } else if (hasEndDate && hasStartDate) { // has two dates
      // With an exact width, the two columns split the inner width, and each gives up half the
      // divider and one spacing. For example, 200 wide with 10 padding on each side gives
      // (200-20)/2 - 5 - 8 = 77.
      maxColumnWidth = ((widthSize - getPaddingRight() - getPaddingLeft()) / 2);
      if (shouldDrawDivider) {
        maxColumnWidth -= (dividerWidth / 2);
        maxColumnWidth -= dividerSpacing;
      }
    } else { // has one date
      maxColumnWidth = widthSize - getPaddingRight() - getPaddingLeft();
    }

    if (heightMode != MeasureSpec.EXACTLY) {
      // Height is the taller of the two column stacks (day + month + hour) plus vertical padding;
      // missing layouts count as 0.
      heightSize = getMax(
        (getLayoutHeight(mStartDayLayout) + getLayoutHeight(mStartHourLayout) + getLayoutHeight(mStartMonthLayout)),
        (getLayoutHeight(mEndDayLayout) + getLayoutHeight(mEndMonthLayout) + getLayoutHeight(mEndHourLayout))
      );
      heightSize += getPaddingBottom() + getPaddingTop();
    }

    // resolveSize keeps the wanted size under UNSPECIFIED, caps it under AT_MOST and uses the spec
    // size under EXACTLY.
    final int measuredWidth = resolveSize(hasStartDate && hasEndDate && minWidth != 0 && widthSize < minWidth ? minWidth : widthSize, widthMeasureSpec);
    setMeasuredDimension(measuredWidth, resolveSize(heightSize, heightMeasureSpec));
  }

  private int getLayoutHeight(StaticLayout layout) {
    return layout != null ? layout.getHeight() : 0;
  }

  private int getLayoutWidth(StaticLayout layout) {
    return layout != null ? layout.getWidth() : 0;
  }

  private int getMax(final int... values) {
    // Starting at 0 means an empty call, or one with only negative values, returns 0.
    int max = 0;
    for (int value : values) {
      if (value > max) {
        max = value;
      }
    }
    return max;
  }

  @Override public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);

    // The start column is drawn first, then the end column, then the divider on top.
    if (hasStartDate) drawStartDate(canvas);
    if (hasEndDate) drawEndDate(canvas);

    if (shouldDrawDivider) drawDivider(canvas);
  }

  private void drawDivider(final Canvas canvas) {
    Rect bounds = new Rect(0, 0, dividerWidth, dividerHeight);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);

    Rect rect = canvas.getClipBounds();
    int w = rect.width();
    int h = rect.height();
    int x, y;
    // With a shared month label, the divider lines up with the middle of the start day number;
    // otherwise it is centered vertically in the clip bounds. setDates builds mStartDayLayout
    // whenever the divider is on.
    if (isSameMonth && isSameYear) {
      x = (w / 2) - (bounds.width() / 2);
      y = getPaddingTop() + (mStartDayLayout.getHeight() / 2) - (dividerHeight / 2);
    } else {
      x = (w / 2) - (bounds.width() / 2);
      y = (h / 2) - (bounds.height() / 2);
    }
    canvas.save();
    canvas.translate(x, y);
    canvas.drawRect(bounds, paint);
    canvas.restore();
  }

  /**
   * Centers a layout across the whole clip width rather than one column, for labels shared by both
   * dates; a null layout is skipped.
   */
  private static void drawInMiddle(float y, Canvas canvas, StaticLayout layout) {
    if (layout == null) return;
    canvas.save();
    final Rect rect = canvas.getClipBounds();
    int w = rect.width();
    int x = (w / 2) - (layout.getWidth() / 2);
    canvas.translate(x, y);
    layout.draw(canvas);
    canvas.restore();
  }

  private void drawEndDate(final Canvas canvas) {
    float hourWidth = getLayoutWidth(mEndHourLayout);
    float dayWidth = getLayoutWidth(mEndDayLayout);
    float dayHeight = getLayoutHeight(mEndDayLayout);
    float monthWidth = getLayoutWidth(mEndMonthLayout);
    float monthHeight = getLayoutHeight(mEndMonthLayout);

    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();

    final Rect rect = canvas.getClipBounds();
    // Center of the right column, half a column in from the right padding.
    float x = rect.width() - (maxColumnWidth / 2) - paddingRight;
    float y = paddingTop;

    drawLayout(mEndDayLayout, x - (dayWidth / 2f), y, canvas);

    y += dayHeight + verticalSpacing + 0;
    // A shared month is drawn once by drawStartDate, centered, so the end column skips its own
    // label.
    if (!isSameMonth || !isSameYear) {
      drawLayout(mEndMonthLayout, x - (monthWidth / 2), y, canvas);
    }

    // y still advances by the month height when the month is skipped, which keeps both hour rows
    // on the same line.
    y += monthHeight + verticalSpacing;
    // With no start time, the end time is centered across the whole view.
    if (mStartHourLayout == null) {
      drawInMiddle(y, canvas, mEndHourLayout);
    } else {
      drawLayout(mEndHourLayout, x - (hourWidth / 2f), y, canvas);
    }
  }

  private void drawStartDate(final Canvas canvas) {
    float hourWidth = getLayoutWidth(mStartHourLayout);
    float dayWidth = getLayoutWidth(mStartDayLayout);
    float dayHeight = getLayoutHeight(mStartDayLayout);
    float monthWidth = getLayoutWidth(mStartMonthLayout);
    float monthHeight = getLayoutHeight(mStartMonthLayout);

    int paddingTop = getPaddingTop();
    int paddingLeft = getPaddingLeft();

    // Center of the left column, half a column in from the left padding.
    float x = paddingLeft + (maxColumnWidth / 2);
    float y = paddingTop;

    drawLayout(mStartDayLayout, x - (dayWidth / 2f), y, canvas);

    y += dayHeight + verticalSpacing + 0;
    // For the same month and year, the start's month label is centered across the view and serves
    // both dates.
    if (this.isSameMonth && this.isSameYear) {
      drawInMiddle(y, canvas, mStartMonthLayout);
    } else {
      drawLayout(mStartMonthLayout, x - (monthWidth / 2), y, canvas);
    }

    y += monthHeight + verticalSpacing;
    // Without an end time, the start time is centered across the whole view, which also covers a
    // single date.
    if (mEndHourLayout == null) {
      drawInMiddle(y, canvas, mStartHourLayout);
    } else {
      drawLayout(mStartHourLayout, x - (hourWidth / 2f), y, canvas);
    }
  }

  private void drawLayout(StaticLayout layout, float x, float y, Canvas canvas) {
    if (layout == null) return;
    canvas.save();
    canvas.translate(x, y);
    layout.draw(canvas);
    canvas.restore();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    getLayoutParams();
    dp(150);
    dp(100);
  }

  public void setVerticalSpacing(final int verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }

  public void setDividerSpacing(final int dividerSpacing) {
    this.dividerSpacing = dividerSpacing;
  }

  public void setDividerHeight(final int dividerHeight) {
    this.dividerHeight = dividerHeight;
  }

  public void setDividerWidth(final int dividerWidth) {
    this.dividerWidth = dividerWidth;
  }

  public void setDayTextSize(final int dayTextSize) {
    // Layouts already built keep the width measured with the old size, so set text sizes before
    // setDates.
    mStartDayPaint.setTextSize(dayTextSize);
    mEndDayPaint.setTextSize(dayTextSize);
  }

  public void setMonthTextSize(final int monthTextSize) {
    mStartMonthPaint.setTextSize(monthTextSize);
    mEndMonthPaint.setTextSize(monthTextSize);
  }

  public void setHourTextSize(final int hourTextSize) {
    mStartHourPaint.setTextSize(hourTextSize);
    mEndHourPaint.setTextSize(hourTextSize);
  }

  /**
   * Reports no focusable content, so parents do not treat this view as holding focusable children.
   */
  @Override public boolean hasFocusable() {
    return false;
  }


  // ===================================================================
  // ===================================================================
  //                              CONTENT
  // ===================================================================
  // ===================================================================


  public void reset() {
    // setDates leaves an old hour layout in place when the new time is 00:00, and keeps old end
    // layouts when the end date is null, so call this before reusing the view.
    mStartDayLayout = mEndDayLayout = mStartHourLayout = mEndHourLayout = mStartMonthLayout = mEndMonthLayout = null;
    hasEndDate = hasStartDate = isSameMonth = isSameYear = shouldDrawDivider = false;
  }

  public void setDates(@Nullable final Calendar startDate, @Nullable final Calendar endDate) {

    // The flags are set first because shouldSetYear, isSameMonth and isSameDay read hasStartDate
    // and hasEndDate.
    hasStartDate = startDate != null;
    hasEndDate = endDate != null;

    final boolean setYearForLabels = shouldSetYear(startDate, endDate);
    final boolean isSameDay = isSameDay(startDate, endDate);
    isSameMonth = isSameMonth(startDate, endDate);
    isSameYear = isSameYear(startDate, endDate);
    shouldDrawDivider = startDate != null && endDate != null;

    // When day of month, month and year all match, the view collapses to one start column: the end
    // and its time are hidden and no divider is drawn.
    if (startDate != null && isSameMonth && isSameYear && isSameDay) {
      setupStartDate(startDate, setYearForLabels);
      hasEndDate = false;
      shouldDrawDivider = false;
      requestLayout();
      return;
    }

    if (hasStartDate) setupStartDate(startDate, setYearForLabels);
    if (hasEndDate) setupEndDate(endDate, setYearForLabels);

    // With neither date, nothing is built and no relayout is requested.
    if (hasEndDate || hasStartDate) requestLayout();
  }

  private void setupStartDate(final Calendar startDate, final boolean setYearForLabels) {
    final String dayValue = getValueFromCal(startDate, Calendar.DAY_OF_MONTH);
    // With the year, the label is the short month name, a slash and the year; without it, the full
    // month name.
    final String monthValue = setYearForLabels ? getMonth(startDate) + "/" + getValueFromCal(startDate, Calendar.YEAR) : getFullMonth(startDate);
    final String hourValue = timeFormat.format(startDate.getTime());

    mStartDayLayout = getStaticLayout(dayValue, mStartDayPaint);
    mStartMonthLayout = getStaticLayout(monthValue, mStartMonthPaint);
    // A time of exactly 00:00 in the default zone counts as no time, so no hour layout is built.
    if (!hourValue.equals("00:00")) {
      mStartHourLayout = getStaticLayout(hourValue, mStartHourPaint);
    }
  }

  @NonNull
  private static StaticLayout getStaticLayout(final String dayValue, final TextPaint paint) {
    // The layout is as wide as the measured text, rounded up, so each value stays on one line.
    return new StaticLayout(dayValue, paint, (int) Math.ceil(paint.measureText(dayValue)), Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
  }

  private void setupEndDate(final Calendar endDate, final boolean setYearForLabels) {
    final String dayValue = getValueFromCal(endDate, Calendar.DAY_OF_MONTH);
    String month = getMonth(endDate);
    // The end label always uses the short month name, even without the year.
    final String monthValue = setYearForLabels ? month + "/" + getValueFromCal(endDate, Calendar.YEAR) : month;
    final String hourValue = timeFormat.format(endDate.getTime());

    mEndDayLayout = getStaticLayout(dayValue, mEndDayPaint);
    mEndMonthLayout = getStaticLayout(monthValue, mEndMonthPaint);
    if (!hourValue.equals("00:00")) {
      mEndHourLayout = getStaticLayout(hourValue, mEndHourPaint);
    }
  }

  // ===================================================================
  // ===================================================================
  //                            HELPER METHODS
  // ===================================================================
  // ===================================================================

  private boolean shouldSetYear(final Calendar startDate, final Calendar endDate) {
    boolean result = false;
    int endYear = 0;
    if (hasEndDate) endYear = endDate.get(Calendar.YEAR);
    int startYear = 0;
    if (hasStartDate) startYear = startDate.get(Calendar.YEAR);
    // The year is shown unless both years equal currentYear. With only a start date, endYear stays
    // 0 and differs from any real year, so a single date always shows its year.
    if (endYear != startYear || endYear != currentYear) result = true;
    return result;
  }

  private boolean isSameYear(final Calendar startDate, final Calendar endDate) {
    boolean result = false;
    // False unless both dates are given.
    if (startDate != null && endDate != null) {
      int endYear = 0;
      if (hasEndDate) endYear = endDate.get(Calendar.YEAR);
      int startYear = 0;
      if (hasStartDate) startYear = startDate.get(Calendar.YEAR);
      if (endYear == startYear) result = true;
    }
    return result;
  }

  private boolean isSameMonth(final Calendar startDate, final Calendar endDate) {
    boolean result = false;
    if (hasEndDate && hasStartDate) {
      // Compares only the month fields; callers pair this with isSameYear.
      Integer endYear = getIntValueFromCal(startDate, Calendar.MONTH);
      Integer startYear = getIntValueFromCal(endDate, Calendar.MONTH);
      if (CodeUtils.equals(endYear, startYear)) result = true;
    }
    return result;
  }

  private boolean isSameDay(final Calendar startDate, final Calendar endDate) {
    boolean result = false;
    if (hasEndDate && hasStartDate) {
      // Compares only the day of month; setDates combines it with isSameMonth and isSameYear.
      Integer endYear = getIntValueFromCal(startDate, Calendar.DAY_OF_MONTH);
      Integer startYear = getIntValueFromCal(endDate, Calendar.DAY_OF_MONTH);
      if (CodeUtils.equals(endYear, startYear)) result = true;
    }
    return result;
  }

  private String getValueFromCal(@Nullable final Calendar startDate, final int filter) {
    if (startDate != null) {
      return String.valueOf(startDate.get(filter));
    }
    // A null Calendar gives an empty string.
    return "";
  }

  @Nullable private Integer getIntValueFromCal(@Nullable final Calendar startDate, final int filter) {
    if (startDate != null) {
      return Integer.valueOf(startDate.get(filter));
    }
    return null;
  }

  public String getMonth(final Calendar date) {
    // A null date gives an empty string; otherwise the result is the short US-English month name.
    return date == null ? "" : monthFormat.format(date.getTime());
  }

  public String getFullMonth(final Calendar date) {
    return date == null ? "" : fullMonthFormat.format(date.getTime());
  }
}
