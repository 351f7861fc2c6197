/*
 * Builds a throwaway APK whose assets hold an images.xml and any extra files, points the app's
 * shared context at it, and reloads the ImageResource singleton from it. The tests then check
 * which images.xml contents count as pages, how page turns are bounded by the page count, when an
 * SD card is needed, and how a PDF page too large to render is handled.
 */
package com.cyrinix.magazine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import com.cyrinix.magazine.main.MagazineActivity;
import com.cyrinix.magazine.main.R;
import com.cyrinix.magazine.util.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageResourceTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The pages of a magazine whose assets hold only this images.xml. */
	private ImageResource magazine(String imagesXml) throws Exception {
		return magazine(imagesXml, Collections.emptyMap());
	}

	/** The pages of a magazine whose assets hold this images.xml and these files, by name. */
	private ImageResource magazine(String imagesXml, Map<String, byte[]> files) throws Exception {
		// The temporary folder rule deletes this file after each test, so each call gets a fresh
		// archive.
		File apk = folder.newFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// Entries go under assets/ so the AssetManager below sees them as the app's assets.
			zip.putNextEntry(new ZipEntry("assets/images.xml"));
			zip.write(imagesXml.getBytes("UTF-8"));
			for (Map.Entry<String, byte[]> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry("assets/" + file.getKey()));
				zip.write(file.getValue());
			}
		}
		// The zip is added as an asset path, as an APK would be, and the wrapped context returns
		// this manager.
		final AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		Application.context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
		// Clearing the static field makes Instance() build a new resource from these assets
		// instead of returning one left by an earlier call.
		ReflectionHelpers.setStaticField(ImageResource.class, "__resource", null);
		return ImageResource.Instance();
	}

	private static String images(String attributes, String pages) {
		return "<images " + attributes + ">" + pages + "</images>";
	}

	@Test
	public void pagesAreTheImageElementsOfAWholeImagesXml() throws Exception {
		String all = "ApplicationName='M' publishId='p' createThumbnail='1'";
		// The lower-case and upper-case image elements both count as pages, while note does not,
		// so the expected count is 2.
		String pages = "<image imageType='0' imageIndex='0'>a.png</image><note/>"
				+ "<IMAGE imageType='1' imageIndex='2'>b.pdf</IMAGE>";
		assertEquals(2, magazine(images(all, pages)).imageCount());
		assertTrue(Application.isCreateThumbnail());
		assertEquals("p", Application.getPublishId());

		// Dropping any one of the three attributes in turn leaves the magazine with no pages.
		for (String missing : new String[] { "ApplicationName='M'", "publishId='p'", "createThumbnail='1'" })
			assertEquals(missing, 0, magazine(images(all.replace(missing, ""), pages)).imageCount());
	}

	@Test
	public void pagesTurnOnlyWithinTheMagazine() throws Exception {
		String page = "<image imageType='0' imageIndex='0'>a.png</image>";
		// An empty createThumbnail reads as false, unlike the '1' used elsewhere.
		ImageResource resource = magazine(images("ApplicationName='M' publishId='p' createThumbnail=''", page + page + page));
		assertFalse(Application.isCreateThumbnail());
		// canFlip(from, step) holds only while from + step stays within pages 0 to 2: 0 + 3 = 3
		// and 0 - 1 = -1 fall outside, but 2 - 2 = 0 does not.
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
		// Two PNG pages need no SD card, while a single PDF page among them does.
		assertFalse(magazine(images(attributes, image + image)).needSDCard());
		assertTrue(magazine(images(attributes, image + "<image imageType='1' imageIndex='0'>b.pdf</image>")).needSDCard());
	}

	@Test
	public void aPageTooLargeToRenderGivesAHintAndAnEmptyPage() throws Exception {
		// At 1.5 times, 34327x27804 points render to 51491x41706 pixels, more than Java's arrays hold.
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage(new PDRectangle(34327, 27804)));
			document.save(pdf);
		}
		// Storage is reported mounted, since a PDF page needs the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application.mainActivity = Robolectric.buildActivity(MagazineActivity.class).get();
		ImageResource resource = magazine(images("ApplicationName='M' publishId='p' createThumbnail='1'",
				"<image imageType='1' imageIndex='0'>large.pdf</image>"), Map.of("large.pdf", pdf.toByteArray()));
		resource.init();

		// The page that failed to render comes back as a bitmap one pixel wide.
		assertEquals(1, resource.getImage(0).getWidth());
		// The hint is the bitmap_outoutmemory string, shown as a toast.
		assertEquals(Application.context.getString(R.string.bitmap_outoutmemory), ShadowToast.getTextOfLatestToast());
	}
}
