// Stand-in for the PDF viewer library's PDFView (not served): it opens the file, keeps the settings
// it is given, and draws a plain page placeholder; a file that cannot be opened shows nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PDFView extends View {
    private final Paint pagePaint = new Paint();
    private boolean opened;
    private int spacing;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (opened) {
            float width = getWidth() - 2f * spacing;
            canvas.drawRect(spacing, spacing, spacing + width, spacing + width * 297 / 210, pagePaint);
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean annotationRendering;
        private int pageSpacing;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.pageSpacing = spacing;
            return this;
        }

        /**
         * Only checks that the file opens and has a first byte, with no PDF parsing; defaultPage
         * and annotation rendering are kept but never used, unlike the library, which renders the
         * document's pages.
         */
        public void load() {
            try (FileInputStream in = new FileInputStream(file)) {
                opened = in.read() != -1;
            } catch (IOException e) {
                opened = false;
            }
            spacing = pageSpacing;
            invalidate();
        }
    }
}
