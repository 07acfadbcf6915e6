/*
 * Print adapter that feeds an already generated PDF to the Android print framework. onLayout
 * reports one document with no page count, and onWrite copies the file named fileName plus ".pdf"
 * from the public Downloads directory into the destination, so that PDF must exist before printing
 * starts.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class PdfPrintAdapter extends PrintDocumentAdapter {
    private final RecipeDetailAdapter adapter;
    private final String fileName;

    PdfPrintAdapter(RecipeDetailAdapter recipeDetailAdapter, String file) {
        adapter = recipeDetailAdapter;
        fileName = file;
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            // Example: fileName "recipe_42" resolves to Downloads/recipe_42.pdf; a missing file
            // fails the write with the exception's message.
            File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName + ".pdf");
            input = new FileInputStream(path);
            output = new FileOutputStream(destination.getFileDescriptor());
            byte[] buf = new byte[1024];
            int bytesRead;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // The file is passed through whole, so ALL_PAGES is reported whatever page ranges were
            // requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            callback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams are closed here whether the copy succeeded or failed.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        } else {
            PrintDocumentInfo info = new PrintDocumentInfo.Builder("Name of file").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            // Passing true tells the framework the layout changed, so it goes on to request a
            // write.
            callback.onLayoutFinished(info, true);
        }
    }
}
