/*
 * Reads a barcode from an image file with ZXing. If decoding the original image fails, it tries
 * adjusted copies.
 */
package Umbrella;

import Common.CFile;
import Common.Cfs;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.RescaleOp;
import java.io.File;

import javax.imageio.ImageIO;

import javaxt.io.Image;

public class Decoder {

	/**
	 * Returns the decoded text or null. The file is decoded as is first. Then a downscaled copy is
	 * made with nine brightness and contrast pairs (i, j from 1 to 3). For the pairs (1,1) and
	 * (3,3), rotations and perspective skews of that copy are also tried. The first decoded copy
	 * ends the search.
	 */
	public static String getCode(String filepath) {

		Result result = null;
		
		long startime = System.currentTimeMillis();

		try {
			File imgFile = new File(filepath);
			// ImageIO.read returns null for a format it cannot read. The next line then throws,
			// and the outer catch returns null.
			BufferedImage img = ImageIO.read(imgFile);
			// Custom and indexed types can't be scaled into or rescaled, so those are redrawn first.
			if (img.getType() == BufferedImage.TYPE_CUSTOM || img.getColorModel() instanceof IndexColorModel) {
				BufferedImage argb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
				argb.createGraphics().drawImage(img, 0, 0, null);
				img = argb;
			}
			
			// This decodes a fresh read of the file, not the converted img.
			result = getResult(filepath);
			if (result != null)
				return result.getText();

			// adjust image
			for (int i = 1; i < 4; i++) {
				
				if (result != null)
					return result.getText();
				
				for (int j = 1; j < 4; j++) {
					if (result != null)
						return result.getText();
					
					// The same factor from CFile.getScale, using 960 as the target, is applied to
					// both axes. Because img does not change, every pass produces the same scaled
					// size.
					float scale = CFile.getScale(img.getWidth(),img.getHeight(), 960);
					int width = (int) (img.getWidth() * scale);
					int height = (int) (img.getHeight() * scale);
					BufferedImage bimg = new BufferedImage(width, height,
							img.getType());

					AffineTransform at = new AffineTransform();
					at.scale(scale, scale);

					AffineTransformOp scaleOp = new AffineTransformOp(at,
							AffineTransformOp.TYPE_BILINEAR);
					scaleOp.filter(img, bimg);

					// The first op subtracts 32·i from each sample, and the second multiplies by
					// 2·j. For example, with i=2 and j=3 a sample of 100 becomes 36 and then 216,
					// while 80 becomes 16 and then 96. Results are clamped to the sample range, so
					// bright areas saturate.
					RescaleOp rescaleOp = new RescaleOp(1f, -32 * i, null);
					rescaleOp.filter(bimg, bimg);

					rescaleOp = new RescaleOp(2f * j, 0f, null);
					rescaleOp.filter(bimg, bimg);

					// check to see if you found it with an adjusted
					// image.
					result = getResult(bimg);
					if (result != null) {
						Cfs.log("Found barcode during adjustment.  Adjusted: "
								+ i + ":" + j);
						long endtime = System.currentTimeMillis();
						// Scan time is shown in whole seconds by integer division. For example,
						// 1999 ms is logged as 1.
						Cfs.log("Scan time: "+((endtime-startime)/1000)+" Seconds");
						return result.getText();
					}

					if (i == 1 && j == 1 || i == 3 && j == 3) {

						// Rotate
						for(int l=3;l<30;l=l+3){
							Image skewed = new Image(Cfs.rotateImage(bimg, l));
							BufferedImage bimgskewed = skewed.getBufferedImage();
							result = getResult(bimgskewed);
							if (result != null) {
								long endtime = System.currentTimeMillis();
								Cfs.log("Scan time: "+((endtime-startime)/1000)+" Seconds");
								Cfs.log("Found barcode during rotation.  Adjusted: "+ i + ":" + j + " at " + l + " degrees");
								return result.getText();
							}
						}
						if (result != null)
							break;
						

						for (int k = 0; k < 4; k++) {

							Image skewed = new Image(Cfs
									.rotateImage(bimg, k * 90));

							int imgwidth = skewed.getWidth();
							int imgheight = skewed.getHeight();

							// The top corners move inward by 20% of the width, giving a trapezoid.
							// For example, at width 1000 they sit at x=200 and x=800, while the
							// bottom corners stay at 0 and 1000.
							int dleft = (int) (imgwidth * .2);
							int dright = imgwidth - (int) (imgwidth * .2);

							skewed.setCorners(dleft, 0f, dright, 0f, imgwidth,
									imgheight, 0f, imgheight);

							BufferedImage bimgskewed = skewed
									.getBufferedImage();

							// check to see if you found it with an adjusted
							// skewed
							// image.
							result = getResult(bimgskewed);
							if (result != null) {
								long endtime = System.currentTimeMillis();
								Cfs.log("Scan time: "+((endtime-startime)/1000)+" Seconds");
								Cfs.log("Found barcode during skew.  Adjusted: "
										+ i + ":" + j + " at " + (k * 90)+ " degrees");
								return result.getText();
							}
						}
					}
				}
			}
			
		} catch (Exception ex) {
			result = null;
			Cfs.log("Umbrella.Decoder.getCode Error: " + ex.toString());
			Cfs.logStackTrace(ex);
		}
		
		long endtime = System.currentTimeMillis();
		Cfs.log("Scan time: "+((endtime-startime)/1000)+" Seconds");
		if (result == null)
			return null;
		return result.getText();

	}

	/**
	 * Decodes with MultiFormatReader over a HybridBinarizer. NotFoundException is the usual result
	 * when there is no barcode and is not logged. Checksum and format errors are logged. All three
	 * return null.
	 */
	private static Result getResult(BufferedImage bimg) {
		
		LuminanceSource sourceadj = new BufferedImageLuminanceSource(
				bimg);
		BinaryBitmap bitmapadj = new BinaryBitmap(
				new HybridBinarizer(sourceadj));
		Reader reader = new MultiFormatReader();
		Result result;
		try {
			result = reader.decode(bitmapadj);
		} catch (ChecksumException e) {
			result = null;
			Cfs.log("No barcode found (ChecksumException)");
		} catch (FormatException e) {
			result = null;
			Cfs.log("No barcode found (FormatException)");
		} catch (NotFoundException e) {
			result = null;
		}
		return result;
	}

	/**
	 * Any read or decode exception, including an unreadable file, returns null.
	 */
	private static Result getResult(String filepath) {
		File imgFile = new File(filepath);
		
		try {
			BufferedImage bimg = ImageIO.read(imgFile);
			return getResult(bimg);
		} catch (Exception e) {
			return null;
		}
	}
}
