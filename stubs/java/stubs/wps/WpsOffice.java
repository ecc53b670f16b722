/*
 * Stand-in for the office app's (WPS Office) conversion service, which
 * com.lenovo.vop.print.wps.WPSServiceImpl binds to by its component (WPSServiceImpl.OFFICE_PACKAGE,
 * OFFICE_SERVICE): another app on the device, which can't be had here. It is not in the app's
 * manifest; the host (stubs.host.VopTestRunner) registers its binder for that component, as if the
 * office app were installed. A request Message carries "src" (the document) and "pdfDir"; the
 * reply to its replyTo carries "pdf", the PDF's path, or nothing when the conversion fails.
 * Plain stand-in: it reads nothing of the document. For a readable file it writes a valid one-page
 * placeholder PDF (A4, the document's name as its only text) named after the document; for a
 * missing or unreadable file it answers without a path, as the office app fails to open it.
 */
package stubs.wps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class WpsOffice extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message request) {
                Message reply = Message.obtain();
                reply.getData().putString("pdf",
                        saveAsPdf(request.getData().getString("src"), request.getData().getString("pdfDir")));
                try {
                    request.replyTo.send(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).getBinder();
    }

    /**
     * Converts docPath to "<pdfDir>/<document name without extension>.pdf" and returns that path,
     * or null when the document can't be opened or the PDF can't be written.
     */
    private static String saveAsPdf(String docPath, String pdfDir) {
        File doc = new File(docPath);
        if (!doc.isFile() || !doc.canRead()) {
            return null;
        }
        String name = doc.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File dir = new File(pdfDir);
        dir.mkdirs();
        File pdf = new File(dir, name + ".pdf");
        try {
            writePlaceholderPdf(pdf, doc.getName());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return pdf.getAbsolutePath();
    }

    private static void writePlaceholderPdf(File out, String title) throws IOException {
        StringBuilder text = new StringBuilder();
        for (char c : title.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                text.append('\\');
            }
            text.append(c < 32 || c > 126 ? '?' : c);
        }
        String content = "BT /F1 18 Tf 72 770 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
                        + " /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\n")
                .append("startxref\n").append(xref).append("\n%%EOF\n");
        OutputStream os = new FileOutputStream(out);
        try {
            os.write(pdf.toString().getBytes("US-ASCII"));
        } finally {
            os.close();
        }
    }
}
