/*
 * Replacement for VuDroid's codec page: PDFBox renders the page, and its pixels go into an
 * Android Bitmap. Only what the magazine calls.
 */
package com.poqop.document.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodecPage {
	private final PDFRenderer renderer;
	private final int pageNumber;
	private final PDRectangle box;

	CodecPage(PDFRenderer renderer, int pageNumber, PDRectangle box) {
		this.renderer = renderer;
		this.pageNumber = pageNumber;
		this.box = box;
	}

	/** The page's width in points. */
	public int getWidth() {
		return (int) box.getWidth();
	}

	/** The page's height in points. */
	public int getHeight() {
		return (int) box.getHeight();
	}

	/**
	 * Renders the part of the page that bounds gives, in fractions of the page from 0 to 1, into a
	 * bitmap of width by height pixels.
	 */
	public Bitmap renderBitmap(int width, int height, RectF bounds) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, width, height);
		graphics.scale(width / (bounds.width() * box.getWidth()), height / (bounds.height() * box.getHeight()));
		graphics.translate(-bounds.left * box.getWidth(), -bounds.top * box.getHeight());
		try {
			renderer.renderPageToGraphics(pageNumber, graphics);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			graphics.dispose();
		}
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
