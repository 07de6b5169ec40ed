/*
 * A month calendar view drawn as a fixed 6-row by 7-column grid of Cell objects held in Row
 * objects. fillDate rebuilds the whole grid from the static mShowDate, which is shared by every
 * CalendarCard instance, marks today, future days, overflow days and the selected day, then tells
 * the listener and flags cells with records. Taps are turned into grid coordinates in
 * onTouchEvent, and measureClickCell stores the selection and calls update. update clamps
 * mShowDate.day, rebuilds and redraws. The slide methods and setClickPosDate all route through
 * update, so the grid is always rebuilt rather than patched.
 */
package com.android.ignite.ui.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.ignite.R;
import com.android.ignite.model.entity.CalendarRecordResponseEntity;
import com.android.ignite.model.entity.CustomDate;
import com.android.ignite.ui.fragment.CalorieFragment;
import com.android.ignite.utils.DateUtil;
import com.android.ignite.utils.DensityUtils;

import java.util.ArrayList;

/**
 *
 * 日历控件
 *
 */
public class CalendarCard extends View {

    /**
     * Copy of the last tapped cell. fillDate resets it to null, so it survives only when the last
     * tap hit a cell that did not trigger update.
     */
    private Cell mClickCell;

    private int mViewWidth;

    private int mViewHeight;

    // 单元格宽度
    private int mCellSpaceWidth;

    // 单元格高度
    private int mCellSpaceHeight;

    // 声明画笔及声明画笔属性（颜色，大小...）
    private Paint mCirclePaint;
    private Paint mTextPaint;

    // 当前显示的日期
    public static CustomDate mShowDate;

    /**
     * Created once in init and compared to cell dates by string in drawSelf, so the grey today
     * ring follows the date at construction time.
     */
    private CustomDate todayDate;
    CustomDate defaultDate;

    enum State {
        TODAY, CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, UNREACH_DAY, SELECT_DAY
    }
    /**
     * Date of the last tapped cell. fillDate passes it to changeDate when isClickUpdate is set.
     */
    private CustomDate clickDate;

    /**
     * 日历单元个数横向为总共天数
     */
    private static final int TOTAL_COL = 7;

    /**
     * 日历行数
     */
    private static final int TOTAL_ROW = 6;

    /**
     * 日历行
     */
    private Row rows[] = new Row[TOTAL_ROW];

    /**
     * Maximum finger travel, in pixels, for an up event to still count as a tap on a cell.
     */
    private int touchSlop;

    private float mDownX;

    private float mDownY;

    /**
     * Grid coordinates of the selected cell. -1 in both means nothing is selected yet, and
     * fillDate then picks the cell matching mShowDate.
     */
    private int selectRow = -1;

    private int selectCol = -1;

    /**
     * When true, fillDate selects the cell matching mShowDate only inside the current month and
     * reports mShowDate itself to changeDate.
     */
    private boolean isDefaultTodaySelect = false;

    private OnCellClickListener mCellClickListener;

    private boolean callBackCellSpace;

    /**
     * Used only by hasRecord; a null or empty list leaves every cell's hasRecord false.
     */
    private ArrayList<CalendarRecordResponseEntity.RecordEntity> records;

    private int darkColor;
    private int lightColor;
    private int orange;

    /**
     * One grid slot. column and row are its grid indices and place it on screen by multiplying by
     * the cell size; note the constructor takes column before row.
     */
    class Cell {
        public CustomDate date;
        public State state;
        public int row, column;
        public boolean hasRecord;

        public Cell(CustomDate date, State state, int column, int row) {
            super();
            this.date = date;
            this.state = state;
            this.row = row;
            this.column = column;
        }

        /**
         * The text colour is first picked from hasRecord, then overridden by state. Overflow days
         * turn white and the selected day turns white on an orange disc, so the record shading
         * shows only on in-month unselected days.
         */
        public void drawSelf(Canvas canvas) {
            if (hasRecord) {
                mTextPaint.setColor(darkColor);
            } else {
                mTextPaint.setColor(lightColor);
            }
            switch (state) {
                case PAST_MONTH_DAY:
                case NEXT_MONTH_DAY:
                    mTextPaint.setColor(Color.WHITE);
                    break;
                case SELECT_DAY:
                    mTextPaint.setColor(Color.WHITE);
                    mCirclePaint.setColor(orange);
                    // Disc centred in the cell with a radius of one third of the cell height. For
                    // a 45dp cell that is a 15dp radius.
                    canvas.drawCircle((float) ((column + 0.5) * mCellSpaceWidth), (float) ((row + 0.5)
                            * mCellSpaceHeight), mCellSpaceHeight / 3, mCirclePaint);
                    break;
                case TODAY:
                case CURRENT_MONTH_DAY:
                case UNREACH_DAY:
                    break;
            }
            // Today gets a light grey disc unless it is the selected cell, which already has the
            // orange one.
            if (date.toString().equals(todayDate.toString()) && state != State.SELECT_DAY) {
                mCirclePaint.setColor(Color.argb(255, 230, 230, 230));
                canvas.drawCircle((float) ((column + 0.5) * mCellSpaceWidth),
                        (float) ((row + 0.5) * mCellSpaceHeight), mCellSpaceHeight / 3, mCirclePaint);
            }

            String content = date.day + "";

            // x is centred by subtracting half the text width. y sits at 70% of the cell height,
            // raised by half the width of the first character as a rough vertical centring.
            canvas.drawText(content,
                    (float) ((column + 0.5) * mCellSpaceWidth - mTextPaint.measureText(content) / 2.0f),
                    (float) ((row + 0.7) * mCellSpaceHeight - mTextPaint.measureText(content, 0, 1) / 2.0f),
                    mTextPaint);
        }
    }

    class Row {
        public int index;

        Row(int index) {
            this.index = index;
        }

        public Cell[] cells = new Cell[TOTAL_COL];

        public void drawCells(Canvas canvas) {
            for (int i = 0; i < cells.length; i++) {
                if (cells[i] != null)
                    cells[i].drawSelf(canvas);
            }
        }
    }

    public interface OnCellClickListener {
        void clickDate(CustomDate date);// 回调点击的日期

        void changeDate(CustomDate date);// 回调改变的日期
    }

    /**
     * Set by a tap or setClickPosDate so fillDate reports clickDate instead of mShowDate; reset
     * clears it.
     */
    private boolean isClickUpdate = false;

    public CalendarCard(Context context) {
        super(context);
        init(context);
    }

    public CalendarCard(Context context, CustomDate defaultDate, OnCellClickListener listener) {
        super(context);
        this.mCellClickListener = listener;
        this.defaultDate = defaultDate;
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        darkColor = context.getResources().getColor(R.color.darkgray);
        lightColor = context.getResources().getColor(R.color.light_gray);

            /* 设置画笔的字体大小和画笔对象 */
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The width comes from the screen width rather than the measured view size, so the columns
        // assume a full-width view.
        mViewWidth = DensityUtils.getScreenWidth(context);
        mViewHeight = DensityUtils.dpToPx(context, 270.0F);

        mCellSpaceWidth = mViewWidth / TOTAL_COL;
        mCellSpaceHeight = mViewHeight / TOTAL_ROW;

        // Replaces the 270dp/6 value, so rows are always 45dp tall and text is sized from that.
        mCellSpaceHeight = DensityUtils.dpToPx(context, 45.0F);

        if (!callBackCellSpace) {
            callBackCellSpace = true;
        }

        mTextPaint.setTextSize(mCellSpaceHeight / 3);

        orange = context.getResources().getColor(R.color.orange);

        todayDate = new CustomDate();

        initDate();
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        if (defaultDate != null) {
            mShowDate = defaultDate;
        } else
            mShowDate = new CustomDate();
        fillDate();
    }

    /**
     * Every Row and Cell is rebuilt on each call, so per-cell state like hasRecord and SELECT_DAY
     * must be reapplied here rather than kept on old cells.
     */
    private void fillDate() {
        int today = DateUtil.getCurrentMonthDay();
        int monthDay = DateUtil.getMonthDays(mShowDate.year, mShowDate.month - 1);
        int currentMonthDay = DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
        int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month);
        boolean isCurrentMonth = false;
        if (DateUtil.isCurrentMonth(mShowDate))// 是当前月
        {
            isCurrentMonth = true;
        }

        mClickCell = null;
        int day = 0;
        for (int j = 0; j < TOTAL_ROW; j++) {
            // 单元格子
            rows[j] = new Row(j);
            for (int i = 0; i < TOTAL_COL; i++) {
                // Cells are numbered 0 to 41 row by row. With firstDayWeek 3 and a 30-day month,
                // positions 3 to 32 hold days 1 to 30, 0 to 2 hold the previous month and 33 to 41
                // the next.
                int position = i + j * TOTAL_COL;// 单元格位置
                // 这个月的
                if (position >= firstDayWeek && position < firstDayWeek + currentMonthDay) {
                    day++;
                    rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day),
                            State.CURRENT_MONTH_DAY, i, j);
                    // 是当天
                    if (isCurrentMonth && day == today) {
                            /* 今天 */
                        CustomDate date = CustomDate.modifiDayForObject(mShowDate, day);

                        // Later checks overwrite this cell, so a TODAY cell can still become
                        // SELECT_DAY below.
                        rows[j].cells[i] = new Cell(date, State.TODAY, i, j);
                    }
                    // 今天之后的日期设置为不可点击
                    if (isCurrentMonth && day > today) {
                        // In the current month, days after today get UNREACH_DAY, which
                        // measureClickCell ignores.
                        rows[j].cells[i] = new Cell(CustomDate.modifiDayForObject(mShowDate, day),
                                State.UNREACH_DAY, i, j);
                    }
                    // 是否有选中的日期（月份选择或日期选择）
                    if (isCurrentMonth && rows[j].cells[i].date.toString().equals(mShowDate.toString())
                            && isDefaultTodaySelect) {
                        selectCol = i;
                        selectRow = j;
                        rows[selectRow].cells[selectCol].state = State.SELECT_DAY;
                    }
                }
                // 前一个月
                else if (position < firstDayWeek) {
                    // The previous month's last days fill backwards. With monthDay 31 and
                    // firstDayWeek 3, positions 0, 1 and 2 get days 29, 30 and 31.
                    rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month - 1, monthDay
                            - (firstDayWeek - position - 1)), State.PAST_MONTH_DAY, i, j);
                }
                // 下一个月
                else if (position >= firstDayWeek + currentMonthDay) {
                    // Next-month days count up from 1. In the example above, position 33 gives 33
                    // - 3 - 30 + 1 = 1.
                    rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month + 1, position
                            - firstDayWeek - currentMonthDay + 1), State.NEXT_MONTH_DAY, i, j);
                }
                // With no selection yet, the cell whose date equals mShowDate becomes selected. If
                // a row and column are already chosen, only that slot is re-marked, and only if
                // its date still equals mShowDate.
                if (!isDefaultTodaySelect && selectRow == -1 && selectCol == -1) {
                    if (rows[j].cells[i].date.toString().equals(mShowDate.toString())) {
                        // 当前日期不可设置
                        if (rows[j].cells[i].state == State.UNREACH_DAY) {
                            // The matching cell is a future day, so setTodaySelect searches the
                            // cells built so far for the mShowDate match instead.
                            setTodaySelect();
                        } else {
                            selectRow = j;
                            selectCol = i;
                            rows[j].cells[i].state = State.SELECT_DAY;
                        }
                    }
                } else if (j == selectRow && i == selectCol && rows[j].cells[i].date.toString().equals(mShowDate.toString())) {
                    // 当前日期不可设置
                    if (rows[j].cells[i].state == State.UNREACH_DAY) {
                        setTodaySelect();
                    } else {
                        rows[j].cells[i].state = State.SELECT_DAY;
                    }
                }
            }
        }

        // The listener always gets a date after a rebuild: clickDate after a tap, mShowDate when
        // the default selection is on, otherwise a fresh CustomDate holding mShowDate's year,
        // month and day.
        if (mCellClickListener == null) {
            // 没有监听器
        } else if (isClickUpdate) {
            if (clickDate != null)
                mCellClickListener.changeDate(clickDate);
        } else if (isDefaultTodaySelect) {
            mCellClickListener.changeDate(mShowDate);
        } else {
            CustomDate date = new CustomDate();
            date.year = mShowDate.year;
            date.month = mShowDate.month;
            date.day = mShowDate.day;
            mCellClickListener.changeDate(date);
        }
        // Runs last because it writes hasRecord onto the cells just created.
        measureRecords();
    }

    /**
     * Scans in row order and stops at the first null row or cell, so during fillDate only cells
     * already built are searched; the first one whose date string equals mShowDate is marked
     * SELECT_DAY.
     */
    private void setTodaySelect() {
        for (int j = 0; j < TOTAL_ROW; j++) {
            // 单元格子
            if (rows[j] == null)
                return;
            for (int i = 0; i < TOTAL_COL; i++) {
                if (rows[j].cells == null || rows[j].cells[i] == null)
                    return;
                if (rows[j].cells[i].date.toString().equals(mShowDate.toString())) {
                    selectRow = j;
                    selectCol = i;
                    rows[selectRow].cells[selectCol].state = State.SELECT_DAY;
                    return;
                }
            }
        }
    }

    /**
     * Steps mShowDate back a month, wrapping January to December of the previous year; update then
     * clamps the day and rebuilds.
     */
    public void leftSlide() {
        if (mShowDate.month == 1) {
            mShowDate.month = 12;
            mShowDate.year -= 1;
        } else {
            mShowDate.month -= 1;
        }
        update();
    }

    public void rightSlide() {
        if (mShowDate.month == 12) {
            mShowDate.month = 1;
            mShowDate.year += 1;
        } else {
            mShowDate.month += 1;
        }
        update();
    }

    /**
     * Replaces the record list and rebuilds, so the hasRecord flags are recomputed against the new
     * list.
     */
    public void setRecordData(ArrayList<CalendarRecordResponseEntity.RecordEntity> records) {
        this.records = records;
        update();
    }

    public void measureRecords() {
        if (records != null && records.size() > 0) {
            for (int j = 0; j < TOTAL_ROW; j++) {
                for (int i = 0; i < TOTAL_COL; i++) {
                    String date = rows[j].cells[i].date.toString();
                    rows[j].cells[i].hasRecord = hasRecord(date);
                }
            }
        }
    }

    /**
     * Linear scan for an entry with the same date string and has_record set; it returns on the
     * first match.
     */
    private boolean hasRecord(String date) {
        boolean hasRecord = false;

        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).date.equals(date) && records.get(i).has_record) {
                hasRecord = true;
                break;
            }
        }
        return hasRecord;
    }

    public void update() {

        // In the current month the day is pulled back to today, so the selection cannot land on a
        // future day.
        if (DateUtil.isCurrentMonth(mShowDate)) {
            if (DateUtil.getCurrentMonthDay() < mShowDate.day) {
                mShowDate.day = DateUtil.getCurrentMonthDay();
            }
        }

        // Keeps the day valid after a month change. From January 31, rightSlide gives February
        // with day 31, which is clamped to 28 or 29.
        int maxDay = DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
        if (mShowDate.day > maxDay) {
            mShowDate.day = maxDay;
        }
        fillDate();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int j = 0; j < TOTAL_ROW; j++) {
            if (rows[j] != null)
                rows[j].drawCells(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is always consumed, so the up event reaches this view after a down. Only an up
        // close to its down counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float disX = event.getX() - mDownX;
                float disY = event.getY() - mDownY;
                if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
                    // Uses the down point. With 154px columns and mDownX 400, col is 2.
                    int col = (int) (mDownX / mCellSpaceWidth);
                    int row = (int) (mDownY / mCellSpaceHeight);
                    measureClickCell(col, row);
                }
                break;
        }

        return true;
    }

    private void measureClickCell(int col, int row) {
        // Negative indices are not checked; only the upper bounds are.
        if (col >= TOTAL_COL || row >= TOTAL_ROW)
            return;
        // Writes the saved copy back into its slot; this matters only when the previous tap did
        // not rebuild the grid.
        if (mClickCell != null) {
            rows[mClickCell.row].cells[mClickCell.column] = mClickCell;
        }
        if (rows[row] != null) {
            // Captures the tapped cell's state before update can change it to SELECT_DAY.
            mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].state, rows[row].cells[col].column,
                    rows[row].cells[col].row);
            // 其他月份及今天之后的日期不响应点击
            if (mClickCell.state != State.PAST_MONTH_DAY && mClickCell.state != State.NEXT_MONTH_DAY
                    && mClickCell.state != State.UNREACH_DAY) {
                CustomDate date = rows[row].cells[col].date;
                // The week field is set to the column index on the cell's own date object, which
                // is also the object passed to clickDate and kept as clickDate.
                date.week = col;
                if (mCellClickListener != null)
                    mCellClickListener.clickDate(date);
                selectRow = row;
                selectCol = col;
                isDefaultTodaySelect = false;
                clickDate = date;
                // isClickUpdate makes the following fillDate report clickDate to changeDate.
                isClickUpdate = true;
                update();
            }
        }
    }

    /**
     * Clears the selection and click state so the next fillDate selects from mShowDate again. Only
     * position 499 turns on the default selection, and it rebuilds immediately only when
     * CalorieFragment.mCurrentIndex is also 499.
     */
    public void reset(int position) {
        selectCol = -1;
        selectRow = -1;
        isClickUpdate = false;
        isDefaultTodaySelect = false;
        if (position == 499) {
            isDefaultTodaySelect = true;
            if (CalorieFragment.mCurrentIndex == 499) {
                update();
            }
        }
    }

    /**
     * Finds the cell whose date string matches and selects it as a tap would, but without calling
     * clickDate. Nothing changes if no cell matches.
     */
    public void setClickPosDate(String date) {
        for (int j = 0; j < TOTAL_ROW; j++) {
            if (rows[j] == null)
                return;
            for (int i = 0; i < TOTAL_COL; i++) {
                if (rows[j].cells[i].date.toString().equals(date)) {
                    selectRow = j;
                    selectCol = i;
                    isClickUpdate = true;
                    clickDate = rows[j].cells[i].date;
                    update();
                    return;
                }
            }
        }
    }
}
