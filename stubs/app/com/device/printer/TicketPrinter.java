// Stand-in for the ticket printer device: instead of printing, each ticket is written as a text file to
// <filesDir>/tickets/ticket-<n>.txt (n counting up).
package com.device.printer;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class TicketPrinter {

    /** Writes the ticket text, its QR link and the tips; returns the file, or null when it cannot be written. */
    public static File print(Context context, String text, String qrUrl, String tips) {
        File dir = new File(context.getFilesDir(), "tickets");
        dir.mkdirs();
        int n = 1;
        File file = new File(dir, "ticket-" + n + ".txt");
        while (file.exists()) {
            n++;
            file = new File(dir, "ticket-" + n + ".txt");
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write((text == null ? "" : text) + "\n");
            out.write("QR: " + (qrUrl == null ? "" : qrUrl) + "\n");
            out.write((tips == null ? "" : tips) + "\n");
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
