// Stand-in for the device's PDF renderer, which Robolectric lacks (its PdfDocument has no native
// document, so every page fails): each page records the text drawn on its canvas, and writeTo
// writes those lines as a plain PDF (one Helvetica text line each, images left out). Set for every
// run in robolectric.properties.
package com.garrivia.japaneserecipes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<String> contents = new ArrayList<>();

    /** A page's canvas: keeps each text line as a PDF text operation at its place on the page. */
    static class TextCanvas extends Canvas {
        final StringBuilder content = new StringBuilder();
        final int height;

        TextCanvas(int height) {
            this.height = height;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Canvas y grows downward and PDF y grows upward, so y is flipped against the page
            // height: a line drawn at y 100 on an 842-high page lands at 742. Locale.ROOT keeps
            // the decimal point a dot, which PDF numbers need. Backslashes are escaped first so
            // the escapes added for parentheses are not doubled.
            content.append(String.format(Locale.ROOT, "BT /F1 %.1f Tf %.1f %.1f Td (%s) Tj ET\n", paint.getTextSize(), x, height - y,
                    text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")));
        }

        /**
         * Images are left out, so drawing a bitmap records nothing.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        }
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // Page's constructor is not public, so it is called by reflection, handing the page a
        // TextCanvas so that finishPage can read back its text.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class, ClassParameter.from(Canvas.class, new TextCanvas(info.getPageHeight())),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        pages.add(page.getInfo());
        // The cast holds because startPage gives every page a TextCanvas.
        contents.add(((TextCanvas) page.getCanvas()).content.toString());
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return pages;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        List<String> objects = new ArrayList<>();
        // Object numbers are list index plus one: catalog 1, page tree 2, font 3.
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        // This slot holds the page tree's number until the kids are known.
        objects.add("");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            // Each page adds its content object, then its page object. Right after the add,
            // objects.size() is the content's number, so the first page has content 4 and page 5.
            // Length counts chars, which equals bytes because the file is written one byte per
            // char.
            objects.add("<< /Length " + contents.get(i).length() + " >>\nstream\n" + contents.get(i) + "endstream");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pages.get(i).getPageWidth() + " " + pages.get(i).getPageHeight()
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + objects.size() + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The count includes the free entry for object 0.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it is where "n 0 obj" starts.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref must give the byte offset of the xref table.
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes("ISO-8859-1"));
    }
}
