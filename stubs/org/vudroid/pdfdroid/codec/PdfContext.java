/*
 * Replacement for VuDroid's PDF codec, which is native and served by no registry here: it opens
 * the document with PDFBox. Only what the magazine calls.
 */
package org.vudroid.pdfdroid.codec;

import com.poqop.document.codec.CodecDocument;

public class PdfContext {
	public CodecDocument openDocument(String fileName) {
		return new CodecDocument(fileName);
	}
}
