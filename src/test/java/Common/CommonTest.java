/*
 * Tests the C* helpers on real files in a temporary folder: folder copying, path splitting, image
 * rotation, icons, file type checks and saving under bare file names.
 */
package Common;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommonTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copyFolderContentsCopiesFilesNotHiddenOnes() throws Exception {
		File from = tmp.newFolder("from");
		FileUtils.write(new File(from, "a.jpg"), "a", "UTF-8");
		FileUtils.write(new File(from, ".hidden"), "h", "UTF-8");
		new File(from, "sub").mkdir();
		File to = tmp.newFolder("to");
		CFile.copyFolderContents(from.getPath(), to.getPath());
		// Only a.jpg arrives: the hidden file and the sub-folder are left behind, and the source
		// file stays where it was.
		assertArrayEquals(new String[] {"a.jpg"}, to.list());
		assertTrue(new File(from, "a.jpg").exists());
	}

	@Test
	public void getFileDirectoryKeepsSeparators() {
		assertEquals("/a/b/", CSource.getFileDirectory("/a/b/c.jpg"));
	}

	@Test
	public void rotateImageTurnsHalfway() throws Exception {
		// left half red, right half blue
		BufferedImage img = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 2; y++) {
				img.setRGB(x, y, x < 2 ? Color.RED.getRGB() : Color.BLUE.getRGB());
			}
		}
		File file = tmp.newFile("photo.png");
		ImageIO.write(img, "png", file);
		// A 180 degree turn keeps the 4 by 2 size and maps (x,y) to (3-x,1-y). The blue pixel at
		// (3,1) ends at (0,0), and the red pixel at (0,0) ends at (3,1).
		BufferedImage rotated = CSource.rotateImage(file, 180);
		assertEquals(4, rotated.getWidth());
		assertEquals(Color.BLUE.getRGB(), rotated.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), rotated.getRGB(3, 1));
	}

	@Test
	public void rotateImageTakesACustomTypeImage() throws Exception {
		// gray with alpha reads back as a custom type
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		File file = tmp.newFile("gray.png");
		ImageIO.write(new BufferedImage(cm, cm.createCompatibleWritableRaster(4, 2), false, null), "png", file);
		// Turning a 4 by 2 picture by 90 degrees swaps its sides, so the width becomes 2.
		assertEquals(2, CSource.rotateImage(file, 90).getWidth());
	}

	@Test
	public void unreadableImageGivesNoIcon() throws Exception {
		File file = tmp.newFile("notes.jpg");
		FileUtils.write(file, "not a photo", "UTF-8");
		// A file that is not an image gives null rather than an exception.
		assertNull(CSource.getScaledIcon(file.getPath(), 10, 10));
	}

	@Test
	public void videoThumbnailIsNeitherImageNorVideo() {
		// The jpg ending does not make clip.mp4.jpg an image, and the inner .mp4 does not make it
		// a video.
		assertFalse(CSource.isImage("clip.mp4.jpg"));
		assertFalse(CSource.isVideo("clip.mp4.jpg"));
	}

	@Test
	public void plainFileNamesAreWrittenHere() throws Exception {
		// Bare names have no parent folder, so the files land in the working directory. The
		// finally block removes them even when an assertion fails.
		File xml = new File("umbrella-test.xml");
		File copy = new File("umbrella-test-copy.jpg");
		File saved = new File("umbrella-test-saved.jpg");
		try {
			CXml.saveDataFile(xml.getPath(), "<data/>");
			assertEquals("<data/>", FileUtils.readFileToString(xml, "UTF-8"));
			assertTrue(CFile.copyFile(xml.getPath(), copy.getPath()));
			CSource.saveImgFile(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), saved.getPath());
			assertTrue(saved.exists());
		} finally {
			xml.delete();
			copy.delete();
			saved.delete();
		}
	}
}
