/*
 * Replacement for VuDroid's codec document: a PDF file loaded by PDFBox. Only what the magazine
 * calls.
 */
package com.poqop.document.codec;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

public class CodecDocument {
	private final PDDocument document;
	private final PDFRenderer renderer;

	public CodecDocument(String fileName) {
		try {
			document = Loader.loadPDF(new File(fileName));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
		renderer = new PDFRenderer(document);
	}

	public CodecPage getPage(int pageNumber) {
		return new CodecPage(renderer, pageNumber, document.getPage(pageNumber).getCropBox());
	}

	public void recycle() {
		try {
			document.close();
		} catch (IOException ex) {
		}
	}
}
