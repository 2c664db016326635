package PelvoNia;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * File and URL dialogs and streams for the windows that read and write images, parameters and
 * colour maps.
 */
class JQIO {
   private JQCentral jQCentral_;
   private Frame owner_;

   JQIO(JQCentral central, Frame owner) {
      jQCentral_ = central;
      owner_ = owner;
   }

   /**
    * Returns directory + file, or null when the dialog is cancelled.
    */
   String pathFromDialog(boolean forReading) {
      FileDialog dialog = new FileDialog(owner_, forReading ? "Open" : "Save",
            forReading ? FileDialog.LOAD : FileDialog.SAVE);
      dialog.setVisible(true);
      if (dialog.getFile() == null || dialog.getDirectory() == null) return null;
      return new File(dialog.getDirectory(), dialog.getFile()).getPath();
   }

   String urlStringFromDialog() {
      return urlStringFromDialog("");
   }

   /**
    * Returns the URL typed, or "" when the dialog is cancelled.
    */
   String urlStringFromDialog(String initial) {
      TextDialog dialog = new TextDialog("Enter URL", owner_, initial == null ? "" : initial);
      return dialog.getText().trim();
   }

   InputStream toInputStream(String name, boolean urlP, boolean unused) throws IOException {
      if (urlP) return new URL(name).openStream();
      return new FileInputStream(name);
   }

   /**
    * A URL is written with PUT where it is HTTP; the request is sent when the stream is closed.
    */
   OutputStream toOutputStream(String name, boolean urlP, boolean unused) throws IOException {
      if (!urlP) return new FileOutputStream(name);
      final URLConnection connection = new URL(name).openConnection();
      connection.setDoOutput(true);
      if (connection instanceof HttpURLConnection)
         ((HttpURLConnection) connection).setRequestMethod("PUT");
      return new FilterOutputStream(connection.getOutputStream()) {
         public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
         }

         public void close() throws IOException {
            super.close();
            connection.getInputStream().close();
         }
      };
   }
}
