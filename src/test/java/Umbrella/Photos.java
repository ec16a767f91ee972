/*
 * Makes JPG test photos with a chosen modified time, which the card and settings tests use to
 * order the photos they process.
 */
package Umbrella;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Test photos: a plain JPG, or one holding a QR code, with the modified time given.
 */
class Photos {
    static File write(File file, String code, long modified) throws Exception {
        BufferedImage photo = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = photo.createGraphics();
        g.setColor(new Color(170, 160, 150));
        g.fillRect(0, 0, 320, 240);
        if(code != null) {
            // The 180 pixel QR code at (70,30) sits in the middle of the 320 by 240 photo.
            g.drawImage(MatrixToImageWriter.toBufferedImage(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 180, 180)), 70, 30, null);
        }
        file.getParentFile().mkdirs();
        ImageIO.write(photo, "jpg", file);
        // Set after writing, since writing the file sets its time to now.
        file.setLastModified(modified);
        return file;
    }

    // Waits up to seconds for done to hold.
    static boolean waitFor(int seconds, Callable<Boolean> done) throws Exception {
        // Checks every 100 ms, seconds times 10 tries in all, and returns a last check, so false
        // means it timed out.
        for(int i = 0; i < seconds * 10 && !done.call(); i++) {
            Thread.sleep(100);
        }
        return done.call();
    }
}
