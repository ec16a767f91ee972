package Common;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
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
		BufferedImage rotated = CSource.rotateImage(file, 180);
		assertEquals(4, rotated.getWidth());
		assertEquals(Color.BLUE.getRGB(), rotated.getRGB(0, 0));
		assertEquals(Color.RED.getRGB(), rotated.getRGB(3, 1));
	}
}
