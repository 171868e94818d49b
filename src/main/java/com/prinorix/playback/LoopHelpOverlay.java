/*
 * Draws a help overlay over a dark tint: a shaded strip over the left fifth and another from the
 * middle to the right edge, each edged by an accent bar, a black-to-clear vertical gradient,
 * centred multi-line help text, a back icon in the left strip and a next label with its icon in
 * the right strip. The constructor reads colours, spacing and the text baseline from the current
 * Theme through settingsSource and builds the paints. onSizeChanged computes every rectangle,
 * shader and icon bound from the view size, and onDraw only paints them, so drawing relies on a
 * size change having happened first.
 */
package com.prinorix.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prinorix.app.App;
import com.sydevan.tv.R;

import core.common.presentation.ThemeProvider;
import core.common.presentation.theme.Theme;
import core.common.util.UiUtils;

import h.a.s;

public class LoopHelpOverlay extends View {

    public String helpText;
    public Paint titleTextPaint;
    public int textColor;
    public int accentColor;
    public Paint gradientPaint;
    public Paint loopBarPaint;
    public Rect startBarRect;
    public Rect endBarRect;
    public Paint outerShadePaint;
    public Paint innerShadePaint;
    public Rect leftDimRect;
    public Rect rightDimRect;
    public Drawable backIcon;
    public Rect backIconBounds;
    public String nextLabel;
    public Paint nextTextPaint;
    public Rect nextTextBounds;
    public Drawable nextIcon;
    public Rect nextIconBounds;
    public Point backIconCenter;
    public Point nextTextOrigin;
    public int textBaseline;
    public int iconSpacing;
    public s<Theme> settingsSource;

    public LoopHelpOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both icons load the same drawable resource; the back icon is set apart only by the
        // 180-degree rotation in onDraw.
        backIcon = context.getResources().getDrawable(2131231061);
        backIconBounds = new Rect();
        backIconCenter = new Point();

        nextIcon = context.getResources().getDrawable(2131231061);
        nextIconBounds = new Rect();
        nextTextBounds = new Rect();
        nextTextOrigin = new Point();

        settingsSource = ThemeProvider.currentTheme();
        iconSpacing = settingsSource.f(Theme::getIconSpacing)
                .j(0);
        accentColor = settingsSource.f(Theme::getAccentColor)
                .j(0);
        textColor = settingsSource.f(Theme::getTextColor)
                .j(0);
        textBaseline = settingsSource.f(Theme::getTextBaseline)
                .j(0);

        loopBarPaint = new Paint();
        loopBarPaint.setColor(accentColor);
        outerShadePaint = new Paint();
        // The factors 0.2 and 0.3 give the left and right strips different tints of accentColor.
        outerShadePaint.setColor(UiUtils.withAlpha(accentColor, 0.2f));
        innerShadePaint = new Paint();
        innerShadePaint.setColor(UiUtils.withAlpha(accentColor, 0.3f));

        startBarRect = new Rect();
        endBarRect = new Rect();
        leftDimRect = new Rect();
        rightDimRect = new Rect();

        // This paint gets its shader only in onSizeChanged, because the gradient has to span the
        // view height.
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Typeface typeface = App.instance.managers.getFonts().getDefaultFont().typeface;
        titleTextPaint = new Paint();
        titleTextPaint.setTypeface(typeface);
        titleTextPaint.setTextSize(UiUtils.dpToPx(28));
        titleTextPaint.setColor(textColor);
        // The title is centred on its x, while nextTextPaint keeps the default left alignment, so
        // nextTextOrigin.x is the left edge of the label.
        titleTextPaint.setTextAlign(Paint.Align.CENTER);

        nextTextPaint = new Paint();
        nextTextPaint.setTypeface(typeface);
        nextTextPaint.setTextSize(UiUtils.dpToPx(28));
        nextTextPaint.setColor(textColor);

        // Only the title paint gets a shadow; the next label is drawn without one.
        if (UiUtils.needsShadow(textColor)) {
            int textShadowColor = settingsSource
                    .f(Theme::getTextShadowColor)
                    .j(0);
            float textShadowOpacity = settingsSource
                    .f(Theme::getTextShadowOpacity)
                    .j(0f);
            // An opacity of exactly 0 leaves textShadowColor as read instead of passing it through
            // applyOpacity.
            if (textShadowOpacity != 0.0f) {
                textShadowColor = UiUtils.applyOpacity(textShadowColor, textShadowOpacity);
            }
            int textShadowRadius = settingsSource
                    .f(Theme::getTextShadowRadius)
                    .j(0);
            float textShadowOffset = settingsSource
                    .f(Theme::getTextShadowOffset)
                    .j(0f);
            titleTextPaint.setShadowLayer(textShadowRadius, textShadowOffset, textShadowOffset, textShadowColor);
        }

        // helpText may hold several lines; onDraw splits it on newline characters.
        helpText = getContext().getString(R.string.tap_left_right_navigate);
        nextLabel = getContext().getString(R.string.next);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paint order matters: tint first, then strips and bars, then the gradient over all of
        // them, then text and icons last so the gradient does not cover them.
        canvas.drawColor(0x88000000);

        canvas.drawRect(leftDimRect, outerShadePaint);
        canvas.drawRect(rightDimRect, innerShadePaint);
        canvas.drawRect(startBarRect, loopBarPaint);
        canvas.drawRect(endBarRect, loopBarPaint);

        canvas.drawPaint(gradientPaint);

        int x = getWidth() / 2;
        // Lines start at the theme baseline and step down by descent minus ascent (ascent is
        // negative), so ascent -26 and descent 7 give 33 px per line.
        int y = textBaseline;

        for (String line: helpText.split("\n")) {
            canvas.drawText(line, x, y, titleTextPaint);
            y += titleTextPaint.descent() -
                    titleTextPaint.ascent();
        }

        // save and restore keep the rotation to the back icon; turning about its centre flips it
        // in place inside backIconBounds.
        canvas.save();
        canvas.rotate(180, backIconCenter.x, backIconCenter.y);
        backIcon.draw(canvas);
        canvas.restore();

        canvas.drawText(nextLabel, nextTextOrigin.x, nextTextOrigin.y, nextTextPaint);
        nextIcon.draw(canvas);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int thickness = UiUtils.dpToPx(4);
        int iconSize = UiUtils.dpToPx(30);
        int iconOffset = iconSize / 2;

        int y = getHeight() / 2;

        // The left strip spans 0 to 20% of the width: on a 1000 px view that is 0 to 200, and the
        // start bar runs from 200 to 200 plus 4 dp.
        leftDimRect.top = 0;
        leftDimRect.bottom = getHeight();
        leftDimRect.left = 0;
        leftDimRect.right = (int)(getWidth() * 0.2f);

        startBarRect.top = 0;
        startBarRect.bottom = getHeight();
        startBarRect.left = (int)(getWidth() * 0.2f);
        startBarRect.right = startBarRect.left + thickness;

        rightDimRect.top = 0;
        rightDimRect.bottom = getHeight();
        rightDimRect.left = (int)(getWidth() * 0.5f);
        rightDimRect.right = getRight();

        endBarRect.top = 0;
        endBarRect.bottom = getHeight();
        // The end bar starts at the right strip's left edge, which is half the width.
        endBarRect.left = rightDimRect.left;
        endBarRect.right = endBarRect.left + thickness;

        // Black at the top fades to transparent at the bottom over the full height; CLAMP holds
        // the end colours beyond that range.
        gradientPaint.setShader(new LinearGradient(0,0,0, getHeight(),
                Color.BLACK,
                Color.TRANSPARENT, Shader.TileMode.CLAMP));

        // The back icon is centred across the left strip and down the view: at 1000 by 600 its
        // centre is (100, 300), inside a 30 dp square.
        backIconCenter.x = leftDimRect.right / 2;
        backIconCenter.y = y;
        backIconBounds.left = backIconCenter.x - iconOffset;
        backIconBounds.right = backIconBounds.left + iconSize;
        backIconBounds.top = backIconCenter.y - iconOffset;
        backIconBounds.bottom = backIconBounds.top + iconSize;
        backIcon.setBounds(backIconBounds);

        // The label is measured with titleTextPaint, which has the same typeface and text size as
        // nextTextPaint, the paint that draws it.
        titleTextPaint.getTextBounds(nextLabel, 0, nextLabel.length(), nextTextBounds);
        int nextTextWidth = nextTextBounds.right - nextTextBounds.left;
        int nextTextHeight = nextTextBounds.bottom - nextTextBounds.top;
        int iconAndTextWidth = iconSize + nextTextWidth;

        // This centres label plus icon in the right strip: width 1000, strip width 500, label 100
        // px and icon 60 px give x = 1000 − 250 − 80 = 670.
        int rightDimWidth = getWidth() - rightDimRect.left;
        nextTextOrigin.x = getWidth() - rightDimWidth / 2 - iconAndTextWidth / 2;
        // The origin y is a baseline, so adding half the text height brings the middle of the
        // label close to the vertical centre of the view.
        nextTextOrigin.y = y + nextTextHeight / 2;

        // The icon sits iconSpacing past the label's right end, with its top 25 dp above the
        // baseline.
        nextIconBounds.left = nextTextOrigin.x + nextTextWidth + iconSpacing;
        nextIconBounds.right = nextIconBounds.left + iconSize;
        nextIconBounds.top = nextTextOrigin.y - UiUtils.dpToPx(25);
        nextIconBounds.bottom = nextIconBounds.top + iconSize;
        nextIcon.setBounds(nextIconBounds);
    }
}
