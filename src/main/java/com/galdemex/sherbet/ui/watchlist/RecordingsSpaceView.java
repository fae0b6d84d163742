/*
 * Counts the recordings held by SherbetData by their time status at the present moment, formats
 * the totals into one line and draws it with a single Paint. create() must run before the view is
 * measured or drawn, since m_Paint stays null until then. It calls update(), which the owner calls
 * again when the recordings change.
 */
package com.galdemex.sherbet.ui.watchlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.galdemex.sherbet.data.Recording;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Date;

/**
 * One line on what the recordings take: how many are kept and how many are still to come.
 */
public class RecordingsSpaceView extends View {

    protected Paint m_Paint = null;
    protected String m_Text = "";

    public RecordingsSpaceView(Context context) {
        super(context);
    }

    public void create() {
        m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        m_Paint.setTextSize(Screen.ddpY(Screen.isTablet() ? 16 : 14));
        m_Paint.setColor(Utils.neutralTimeStatusColor());
        update();
    }

    public void update() {
        // A time status of -1 counts as recorded; every other value counts as scheduled.
        int existing = 0;
        int scheduled = 0;
        Date currentDateTime = new Date();
        for (Recording recording : SherbetData.getInstance().getRecordings()) {
            if (recording.getTimeStatus(currentDateTime) == -1) {
                existing++;
            } else {
                scheduled++;
            }
        }
        m_Text = String.format("%d RECORDED / %d SCHEDULED", existing, scheduled);
        // The text width can change with the counts, so the view requests a new layout as well as
        // a redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt metrics = m_Paint.getFontMetricsInt();
        // The text's own width is used only when the parent leaves the width unspecified. The
        // height is always the font's ascent-to-descent span.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? (int) m_Paint.measureText(m_Text) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, metrics.descent - metrics.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline is placed at -ascent, so the top of the text sits at y 0 with no padding.
        canvas.drawText(m_Text, 0, -m_Paint.getFontMetricsInt().ascent, m_Paint);
    }
}
