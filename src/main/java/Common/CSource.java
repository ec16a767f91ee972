/*
 * Reads bundled classpath resources under /Site/ and /Assets/ as well as plain files. It
 * classifies paths by probed content type or by extension, and splits paths into directory, name
 * and extension. For display, getScaledIcon reads the EXIF orientation with getRotation, rotates
 * with rotateImage when needed, then sizes the result with getFitWithinDimensions. Cropping maps
 * coordinates taken on a smaller display back to the full image before getSubimage. Most failures
 * are logged and surface as a null result.
 */
package Common;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class CSource {

	public static String getSiteSource(String filepath) {
		return getSiteData("/Site/" + filepath);
	}
	public static String getAssetSource(String filepath) {
		return getSiteData("/Assets/" + filepath);
	}
	public static String getSiteData(String filepath) {
		// A missing resource gives a null stream, so content stays null. A found stream is closed
		// after it is read.
		InputStream in = getInputStream(filepath);
		String content = null;
		try {
			if (in != null) {
				content = CFile.convertStreamToString(in);
				in.close();
			}
		} catch (IOException e) {
			CLog.logStackTrace(e);
			CLog.log("Error getting site data for "+filepath);
		}
		return content;
		
	}
	
	public static String getPublicSource(String filepath) {
		String response = null;
		try {
			// turn the filepath into a file object
			File file = new File(filepath);
			FileInputStream fis = new FileInputStream(file);
			// Reads the whole file with one read into a buffer of file.length() bytes. An
			// IOException is logged and yields null.
			byte[] encoded = new byte[(int) file.length()];
			fis.read(encoded);
			fis.close();
			response = new String(encoded, "UTF-8");
		} catch (IOException ex) {
			CLog.logStackTrace(ex);
		}
		return response;
	}
	
	public static InputStream getPublicInputStream(String filepath) {
			InputStream fis = null;
			try {
				File file = new File(filepath);
				fis = new FileInputStream(file);
			} catch (IOException ex) {
				CLog.logStackTrace(ex);
			}
			return fis;
			
	}

	public static InputStream getInputStream(String filepath) {
		InputStream fis = null;
		try {
			// A path starting with "/" resolves from the classpath root, and an absent resource
			// returns null rather than throwing.
			fis = CSource.class.getResourceAsStream(filepath);
		} catch (Exception e) {
			CLog.logStackTrace(e);
		}

		return fis;
	}
	
	public static InputStream getAssetInputStream(String filepath) {
		return getInputStream("/Assets/" + filepath);
	}
	
	// CSource.getFileType("path")
	public static String getFileType(String filepath) {
		try {
			Path source = Paths.get(filepath);
			// probeContentType returns null when it cannot tell the type, and getContentType then
			// falls back to the extension.
			String filetype = Files.probeContentType(source);
			return filetype;
		} catch (Exception e) {
			CLog.log("Error: " + e.toString());
			CLog.logStackTrace(e);
		}

		return "application/octet-stream";

	}

	public static String getFileTypeFromExtension(String filepath) {
		String extension = getExtension(filepath);
		// Checked before the extension, so names such as clip.mp4.jpg count as neither image nor
		// video. Mixed-case spellings of this suffix fall through to image/jpeg.
		if(filepath.endsWith(".mp4.jpg") || filepath.endsWith(".MP4.JPG") ) {
			return null;
		}
		if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")) {
			return "image/jpeg";
		} else if (extension.equalsIgnoreCase("png")) {
			return "image/png";
		} else if (extension.equalsIgnoreCase("gif")) {
			return "image/gif";
		} else if (extension.equalsIgnoreCase("mov")) {
			return "video/quicktime";
		} else if (extension.equalsIgnoreCase("mp4")){
			return "video/mp4";
		}
		else {
			return "application/octet-stream";
		}
	}
	
	public static boolean isImage(String filepath) { 
		String filetype = getFileTypeFromExtension(filepath);
		if(filetype == null) {
			return false;
		}
		String[] filetypeparts = filetype.split("/");
		if(filetypeparts[0].equalsIgnoreCase("image")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isVideo(String filepath) { 
		String filetype = getFileTypeFromExtension(filepath);
		if(filetype == null) {
			return false;
		}
		String[] filetypeparts = filetype.split("/");
		if(filetypeparts[0].equalsIgnoreCase("video")) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static String getExtension(String filepath) {
		// split drops trailing empty pieces, so "a/b.tar.gz" gives "gz", a name without any dot
		// returns the whole path, and "dir.v2/readme" gives "v2/readme".
		String[] extensionParts = filepath.split("\\.");
		
		String extension = extensionParts[extensionParts.length-1];
		return extension;
	}
	
	public static String getFilename(String filepath) {
		// Only "/" separates parts, so "a/b/c.jpg" gives "c.jpg" and a path without "/" is
		// returned whole.
		String[] imageParts = filepath.split("/");
		String basepath = imageParts[imageParts.length-1];
		return basepath;
	}
	
	public static String getFileDirectory(String filepath) {
		String[] imageParts = filepath.split("/");
		String path = "";
		// Rejoins every part but the last with a trailing "/": "a/b/c.jpg" gives "a/b/", "/x/y"
		// gives "/x/", and a bare name gives "".
		for(int i=0; i<imageParts.length-1; i++) {
			path += imageParts[i] + "/";
		}
		return path;
	}
	
	public static String getBaseName(String filepath) {
		String filename = getFilename(filepath);
		String[] extensionParts = filename.split("\\.");
		// Cuts at the first dot, so "dir/clip.mp4.jpg" gives "clip".
		String base = extensionParts[0];
		return base;
	}
	
	public static String getContentType(String filepath) {
		String ft = getFileType(filepath);
		// The extension lookup returns null only for the .mp4.jpg suffixes, so validFile sees null
		// only when the probe also failed on such a path.
		if(ft == null) {
			ft = getFileTypeFromExtension(filepath);
		}
		
		return ft;
	}
	
	public static int getRotation(String filepath) {
		File sendFile = new File(filepath);
		int rotation = 0;
		int orientation = 0;
		try {
			Metadata metadata = JpegMetadataReader.readMetadata(sendFile);
			Directory directory = metadata.getDirectory(ExifIFD0Directory.class);
			String or = directory.getString(ExifIFD0Directory.TAG_ORIENTATION);

			// Any failure, such as a missing EXIF block or orientation tag, is swallowed and
			// leaves orientation at 0.
			orientation = Integer.parseInt(or);

		} catch (Exception e) {

		}
		// EXIF orientations 3, 6 and 8 are plain 180, 90 and 270 degree turns. Every other value,
		// mirrored ones included, yields 0.
		switch (orientation) {
		case 3:
			rotation = 180;
			break;
		case 6:
			rotation = 90;
			break;
		case 8:
			rotation = 270;
			break;
		default:
			rotation = 0;
		}

		return rotation;

	}
	
	public static BufferedImage rotateImage(File jpegFile, int angle) {

		try {

			BufferedImage img = ImageIO.read(jpegFile);
			// A BufferedImage cannot be constructed with TYPE_CUSTOM, so such images are redrawn
			// into ARGB.
			int type = img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType();

			BufferedImage rimg;
			// Only 180 keeps the width and height; any other angle swaps them as for a quarter
			// turn.
			if (angle == 180) {
				rimg = new BufferedImage(img.getWidth(), img.getHeight(),
						type);
			} else {
				rimg = new BufferedImage(img.getHeight(), img.getWidth(),
						type);
			}

			Graphics2D g2d = (Graphics2D) rimg.getGraphics();

			// Rotating about the origin moves the drawing off the canvas, so each offset shifts it
			// back. For 90, a 400x300 source gets a 300x400 canvas and is drawn at (0, -300).
			g2d.rotate(Math.toRadians(angle));
			if (angle == 270) {
				g2d.drawImage(img, -rimg.getHeight(null), 0, null);
			} else if (angle == 180) {
				g2d.drawImage(img, -rimg.getWidth(null), -rimg.getHeight(null), null);
			} else {
				g2d.drawImage(img, 0, -rimg.getWidth(null), null);
			}
			g2d.dispose();

			return rimg;

		} catch (Exception e) {
			CLog.log("Error rotating file...");
			CLog.log(e.toString());
			CLog.logStackTrace(e);
		}
		return null;
	}
	
	public static boolean validFile(String filepath) {
		String ft = CSource.getContentType(filepath);
		if (ft == null) {
			return false;
		}
		return true;
	}
	
	public static boolean validMediaFile(String filepath) {
		String ft = CSource.getFileTypeFromExtension(filepath);
		if (ft == null || ft.equalsIgnoreCase("application/octet-stream")) {
			return false;
		}
		return true;
	}
	
	public static ImageIcon getScaledIcon(String filepath, int maxwidth, int maxheight) {
		ImageIcon scaledIcon = null;
		File imgfile = null;
		Image img = null;
		try {
			imgfile = new File(filepath);
			// Rotating first makes the fitted width and height match the upright image.
			int rotation = getRotation(filepath);
			if (rotation != 0) {
				img = rotateImage(imgfile, rotation);
			} else {
				img = ImageIO.read(imgfile);
			}

			int imgWidth = img.getWidth(null);
			int imgHeight = img.getHeight(null);

			int[] dims = getFitWithinDimensions(maxwidth, maxheight, imgWidth, imgHeight);

			scaledIcon = new ImageIcon(img.getScaledInstance(dims[0], dims[1],
					Image.SCALE_SMOOTH));
		} catch (Exception ex) {
			// Any exception, including the one caused by a null image from an unreadable file, is
			// logged and leaves the icon null.
			CLog.log(ex.toString());
		}

		if (img != null) {
			img.flush();
		}

		return scaledIcon;

	}
	
	public static int[] getFitWithinDimensions(int maxwidth, int maxheight, int originalwidth, int originalheight) {
		int[] dims = new int[2];
		double imgratio = (double) originalwidth / originalheight;
		double maxratio = (double) maxwidth / maxheight;
		int newwidth = 0;
		int newheight = 0;
		// A relatively wider image is limited by width, otherwise by height, and small images are
		// scaled up too. In a 200x100 box, 400x100 gives 200x50 and 300x300 gives 100x100.
		if (imgratio > maxratio) {
			newwidth = maxwidth;
			newheight = (int) ((double) originalheight / originalwidth * newwidth);
		} else {
			newheight = maxheight;
			newwidth = (int) ((double) originalwidth / originalheight * newheight);
		}
		dims[0] = newwidth;
		dims[1] = newheight;
		return dims;

	}
	
	public static void saveImgFile(BufferedImage bi, String filePath) {
		File outputfile = new File(filePath);
		// write the new cropped file
		outputfile.getAbsoluteFile().getParentFile().mkdirs();
		try {
			// Parent folders are created first, and the data is always JPEG whatever the path's
			// extension.
			ImageIO.write(bi, "JPG", outputfile);
		} catch (IOException e) {
			CLog.log("Error saving image file to "+filePath);
			CLog.logStackTrace(e);
		}
		
	}
	
	public static BufferedImage cropImage(BufferedImage img, int x, int y, int w, int h) {
		// getSubimage shares pixel data with img and throws when the rectangle leaves the image
		// bounds.
		return img.getSubimage(x, y, w, h);
	}
	
	// crops using coordinates given relative to a display width of rwidth
	public static BufferedImage cropImage(BufferedImage img, int x, int y, int w, int h, int rwidth, int rheight) {
		// determine the crop x,y,w,h
		int originalWidth = img.getWidth();
		// get the ratio between the rwidth and the originalWidth
		double ratio = (double) originalWidth / rwidth;
		// One ratio taken from the widths scales both axes. A 2000-pixel image shown 500 wide
		// gives 4, so x 10 and w 100 become 40 and 400.
		int cropx = (int) (x * ratio);
		int cropy = (int) (y * ratio);
		int cropw = (int) (w * ratio);
		int croph = (int) (h * ratio);

		return cropImage(img, cropx, cropy, cropw, croph);
	}
	
	public static BufferedImage cropImage(String filepath, int x, int y, int w, int h, int rwidth, int rheight) {
		File jpgFile = new File(filepath);
		try {
			BufferedImage bimg = ImageIO.read(jpgFile);
			return cropImage(bimg, x, y, w, h, rwidth, rheight);
		} catch (IOException ex) {
			CLog.log("Error reading image file"+filepath);
			CLog.logStackTrace(ex);
		}
		
		return null;

	}
}
