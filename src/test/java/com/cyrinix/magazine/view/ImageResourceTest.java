package com.cyrinix.magazine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.cyrinix.magazine.util.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageResourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The pages of a magazine whose assets hold only this images.xml. */
	private ImageResource magazine(String imagesXml) throws Exception {
		File apk = folder.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/images.xml"));
			zip.write(imagesXml.getBytes("UTF-8"));
		}
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Application.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		ReflectionHelpers.setStaticField(ImageResource.class, "__resource", null);
		return ImageResource.Instance();
	}

	private static String images(String attributes, String pages) {
		return "<images " + attributes + ">" + pages + "</images>";
	}

	@Test
	public void pagesAreTheImageElementsOfAWholeImagesXml() throws Exception {
		String all = "ApplicationName='M' publishId='p' createThumbnail='1'";
		String pages = "<image imageType='0' imageIndex='0'>a.png</image><note/>"
				+ "<IMAGE imageType='1' imageIndex='2'>b.pdf</IMAGE>";
		assertEquals(2, magazine(images(all, pages)).imageCount());
		assertTrue(Application.isCreateThumbnail());
		assertEquals("p", Application.getPublishId());

		for (String missing : new String[] { "ApplicationName='M'", "publishId='p'", "createThumbnail='1'" })
			assertEquals(missing, 0, magazine(images(all.replace(missing, ""), pages)).imageCount());
	}

	@Test
	public void pagesTurnOnlyWithinTheMagazine() throws Exception {
		String page = "<image imageType='0' imageIndex='0'>a.png</image>";
		ImageResource resource = magazine(images("ApplicationName='M' publishId='p' createThumbnail=''", page + page + page));
		assertFalse(Application.isCreateThumbnail());
		assertTrue(resource.canFlip(0, 1));
		assertTrue(resource.canFlip(0, 2));
		assertFalse(resource.canFlip(0, 3));
		assertFalse(resource.canFlip(0, -1));
		assertTrue(resource.canFlip(2, -2));
		assertFalse(resource.isEffective(-1));
		assertTrue(resource.isEffective(0));
		assertTrue(resource.isEffective(2));
		assertFalse(resource.isEffective(3));
	}

	@Test
	public void onlyPdfPagesNeedAnSdCard() throws Exception {
		String attributes = "ApplicationName='M' publishId='p' createThumbnail='1'";
		String image = "<image imageType='0' imageIndex='0'>a.png</image>";
		assertFalse(magazine(images(attributes, image + image)).needSDCard());
		assertTrue(magazine(images(attributes, image + "<image imageType='1' imageIndex='0'>b.pdf</image>")).needSDCard());
	}
}
