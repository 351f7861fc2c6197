/*
 * Builds one shared list of magazine pages from the "images.xml" asset and turns each page into a
 * bitmap on demand. The constructor parses the XML once. init() then opens every PDF named by a
 * type-1 page, first copying it out of the assets to the magazine root if it is absent, and keeps
 * the open documents in a map keyed by file name. Type-0 pages are decoded straight from assets,
 * and other pages are rendered from those shared documents while holding each document's lock.
 * Thumbnails are written as PNG files under the thumbnail root and reused afterwards.
 */
package com.cyrinix.magazine.view;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cyrinix.magazine.main.R;
import com.cyrinix.magazine.util.Application;
import com.poqop.document.codec.CodecDocument;
import com.poqop.document.codec.CodecPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.vudroid.pdfdroid.codec.PdfContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * 杂志的页面及其索引列表；
 * 1. "images.xml"索引杂志的页面个数，及其各自来源(类型，Asset/SDCard；名称；第几页)；
 * 2. 缩略图目录保存缩略图文件；
 * 3. 图片目录保存实际的杂志页面文件；
 *
 */
public class ImageResource {
	/**
	 * 杂志页面信息列表；
	 */
	private ArrayList<ImageInfo> __images = new ArrayList<ImageInfo>();
	/**
	 * 已打开的PDF文档，按文件名索引；
	 */
    private HashMap<String, CodecDocument> __pdfs = new HashMap<String, CodecDocument>();
	/**
	 * 是否已经初始化过；
	 */
	private boolean __ready = false;
	/**
	 * 获取是否准备好
	 * **/
	public boolean ready() {
		return __ready;
	}
	/**
	 * 设置是否准备ok
	 * **/
	public void setReady(){
		// Marks the resource usable without opening any PDF; init() sets the same flag only when
		// its loop runs to the end.
		__ready = true;
	}
	
	private ImageResource() {
		// Parsing happens here, so the page list is fixed for the life of the single instance; a
		// parse failure leaves it empty or holding only the pages added before the failure.
		this.loadImages();
	}
	/**
	 * 全局 唯一的本类实例；
	 */
	private static ImageResource __resource = null;

	/**
	 * 获取全局唯一的ImageResource类实例。如果之前不存在，则会新建一个。
	 * @return
	 */
	public static ImageResource Instance() {
		// Created on the first call, so that call is when images.xml is read.
		if (__resource == null) {
			__resource = new ImageResource();
		}
		return __resource;
	}
	
	/**
	 * 从"images.xml"装入页面列表；
	 */
	private void loadImages() {
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			InputStream is = Application.LoadAssetFile("images.xml");
			
			Document doc = dombuilder.parse(is);
			is.close();
			Element root = doc.getDocumentElement();
			// A missing ApplicationName, publishId or createThumbnail attribute makes
			// getAttributeNode return null, and the exception that follows ends parsing before any
			// page is added.
			String appName = root.getAttributeNode("ApplicationName").getValue();
			Application.setName(appName);
			String publishId = root.getAttributeNode("publishId").getValue();
			Application.setPublishId(publishId);
			
			String sCT = root.getAttributeNode("createThumbnail").getValue();
			int iCreateThumbnail = 0;
			// An empty createThumbnail value keeps 0; any other value must parse as an integer, or
			// the whole load stops.
			if (!sCT.equals("")) {
				iCreateThumbnail = Integer.parseInt(sCT);	
			}
			Application.setCreateThumbnail(iCreateThumbnail);
			
			NodeList configs = root.getChildNodes();
			if (configs != null) {
				// Only direct children of the root named "image" (in any case) become pages, in
				// document order, so a page's position here is its index in every other method.
				for (int i = 0; i < configs.getLength(); ++i) {
					Node config = configs.item(i);
					
					if (config.getNodeName().equalsIgnoreCase("image")) {
						ImageInfo info = new ImageInfo();

						// The element's text is the asset file name or the PDF file name.
						String imageName = this.getNodeValue(config);
						info.setImageFile(imageName);

						// imageType picks the source (0 for an asset image, 1 for a PDF page), and
						// imageIndex is the page number later passed to getPage; both must be
						// present and numeric.
						String sImageType =  config.getAttributes().getNamedItem("imageType").getNodeValue();
						int iImageType = Integer.parseInt(sImageType);
						info.setImageType(iImageType);
						
						String sImageIndex = config.getAttributes().getNamedItem("imageIndex").getNodeValue();
						int iImageIndex = Integer.parseInt(sImageIndex);
						info.setImageIndex(iImageIndex);

						__images.add(info);
					}
				}
			}
		} catch(Exception ex) {
			// 读取XML出错时忽略
		}
	}
	
	private String getNodeValue(Node node) {
		// Returns the first child whose value is not blank, untrimmed: for <image> a.pdf </image>
		// it returns " a.pdf ". An element with no non-blank child gives "".
		Node child = node.getFirstChild();
		while(child != null) {
			String sValue = child.getNodeValue();
			if (!sValue.trim().equals("")) {
				// 子节点只按文本节点处理
				return sValue;
			} else {
				child = child.getNextSibling();
			}
		}
		return "";
	}
	
	/**
	 *			初始化 
	 */
	
	public void init() {
	    //目前只解析pdf
	    PdfContext pdfContext = new PdfContext();

        // Pages that share one PDF name open it only once, because names already in the map are
        // skipped.
        for (int i = 0; i < __images.size(); ++i) {
            ImageInfo info = __images.get(i);
            if (info.getImageType() == 1) {
                String sPDF = info.getImageFile();
                if (__pdfs.get(sPDF) == null) {
                    String pdfPath = String.format("%s%s", Application.magazineRoot(), sPDF);
                    File pdfFile = new File(pdfPath);
                    if (!pdfFile.exists()) {
                        // When the file is absent and there is no SD card, init stops at once,
                        // leaving ready false and keeping any documents opened so far.
                        if (!Application.SDCardExists()) {
                            return;
                        }

                        // A failed copy skips only this page; a later page naming the same PDF
                        // tries the copy again.
                        if (!copyPDF(sPDF)) {
                            continue;
                        }
                    }

                    CodecDocument document = pdfContext.openDocument(pdfPath);
                    __pdfs.put(sPDF, document);
                }
            }
        }
        
		// Reached even when some copies failed, so ready means the loop finished, not that every
		// PDF is open.
		this.__ready = true;
	}
	
	/**
	 * 释放PDF的资源
	 */
	public void freePDF() {
		freePDFInHashMap(__pdfs);
	}
	
	/**
	 * Recycles every open document and empties the map, so PDF pages give 1x1 placeholders in
	 * getImage until init() runs again.
	 */
	private void freePDFInHashMap(HashMap<String, CodecDocument> pdfs) {
        Set<Entry<String, CodecDocument>> set = pdfs.entrySet();
        Iterator<Entry<String, CodecDocument>> it=set.iterator();
        while(it.hasNext()){
        	Entry<String, CodecDocument> mp=it.next();
        	CodecDocument document = mp.getValue();
        	document.recycle();
        }
        pdfs.clear();
	}
	
	private boolean copyPDF(String pdf) {
		boolean result = false;
		try {
			AssetManager asset = Application.context.getAssets();
			// The asset and the copy under the magazine root have the same name.
			InputStream in = asset.open(pdf);

			this.forceDirectory(Application.magazineRoot());
			String pdfPath = String.format("%s%s", Application.magazineRoot(), pdf);
			// The copy is written under a temporary name and takes the final one only once whole,
			// so a copy that fails midway is made again at the next init.
			String sTempPath = String.format("%s.temp", pdfPath);
			OutputStream out = new FileOutputStream(sTempPath);
			byte buf[]=new byte[1024];
			int len;
			// Copies in 1 KB chunks until read reports no more bytes.
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			in.close();
			out.close();

			// True only when the rename succeeds; any exception, such as a missing asset, gives
			// false.
			result = new File(sTempPath).renameTo(new File(pdfPath));
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * Creates the directory and any missing parents; returns true if it already existed or mkdirs
	 * succeeds, and false if mkdirs fails or throws.
	 */
	private boolean forceDirectory(String path) {
		boolean result = false;
		try {
			File file = new File(path);
			if (!file.exists()) {
				result = file.mkdirs();
			} else {
				result = true;
			}
		} catch (Exception ex) {
		}
		return result;
	}
	
	/**
	 * 项目目录的大图文件名；将SDcard中图片文件名与ImageResource中的图片索引统一；
	 * @param index
	 * @return
	 */
	public String imagePath(int index) {
		// Files are numbered from 1, so index 0 maps to images1.png under the image root.
		String sImageName = String.format("images%d.png", index + 1);
		String sImagePath = String.format("%s%s", Application.magazineImageRoot(), sImageName);
		return sImagePath;
	}

	/**
	 * 生成缩略图的函数
	 * @param index
	 * @param thumbWidth
	 * @param thumbHeight
	 */
	public void preloadThumbnail(int index, int thumbWidth, int thumbHeight) {
		this.forceDirectory(Application.magazineThumbRoot());
		ImageInfo info = __images.get(index);
		String sThumbPath = this.thumbnailPath(index);
		
		File file = new File(sThumbPath);
		// An existing thumbnail is never made again, even if thumbWidth or thumbHeight differ from
		// when it was written.
		if (!file.exists()) {
			Bitmap thumbBmp = null;
			
			if (info.getImageType() == 0) {
				InputStream stream = Application.LoadAssetFile(info.getImageFile());
				Bitmap origBmp = BitmapFactory.decodeStream(stream);
				if (origBmp == null) {
					return;	// 缩略图生成失败；
				}
				// The full-size decode is used only to read the width and is then recycled.
				int iWidth = origBmp.getWidth();
				origBmp.recycle();
				
				// Integer division gives the decode sample factor: a page 1200 pixels wide with
				// thumbWidth 150 decodes at 1/8 scale.
				int iSampleSize = iWidth / thumbWidth;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = iSampleSize;
				
				// 第一次解码已读完流，需重新打开
				stream = Application.LoadAssetFile(info.getImageFile());
				thumbBmp = BitmapFactory.decodeStream(stream, null, options);
				
				// The reduced bitmap is stretched to exactly thumbWidth x thumbHeight on a white
				// RGB_565 canvas, ignoring aspect ratio, and takes its place.
				Bitmap tempBmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Config.RGB_565);
				Canvas canvas = new Canvas(tempBmp);
				canvas.drawColor(Color.WHITE);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
				Rect src = new Rect(0, 0, thumbBmp.getWidth(), thumbBmp.getHeight());
				Rect dst = new Rect(0, 0, thumbWidth, thumbHeight);
				canvas.drawBitmap(thumbBmp, src, dst, paint);
				thumbBmp.recycle();
				thumbBmp = tempBmp;
			} else {
				String sPDF = info.getImageFile();
				CodecDocument document = __pdfs.get(sPDF);
				// Rendering holds the document's lock, as getImage and loadFuzzy do, so renders of
				// one PDF run one at a time; bounds (0,0,1,1) covers the whole page.
				synchronized(document) {
					CodecPage page = document.getPage(info.getImageIndex());
					RectF bounds = new RectF(0, 0, 1, 1);
					thumbBmp = page.renderBitmap(thumbWidth, thumbHeight, bounds);
				}
			}
			
			if (thumbBmp != null) {
				saveBitmap(thumbBmp, sThumbPath);
			}
		}
	}
	
	/**
	 * 项目目录的缩略图的文件名；
	 * @param index
	 * @return
	 */
	public String thumbnailPath(int index) {
		// Uses the same file name as imagePath, but under the thumbnail root.
		String sImageName = String.format("images%d.png", index + 1);
		String sImagePath = String.format("%s%s", Application.magazineThumbRoot(), sImageName);
		return sImagePath;
	}
	
	/**
	 * 将位图保存为PNG文件；
	 * @param bitmap
	 * @param savedPath
	 * @return
	 */
	private boolean saveBitmap(Bitmap bitmap, String savedPath) {
		boolean result = false;
		try {
			/**
			 * 先将图像写到临时文件中，完整时再进行重命名；
			 */
			String sTempSavedPath = String.format("%s.temp", savedPath);
			// Writes to savedPath plus ".temp" and then renames, so a reader that checks savedPath
			// does not see a half-written PNG; the quality value 90 has no effect on PNG output.
			FileOutputStream out = new FileOutputStream(sTempSavedPath);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			// The bitmap is recycled here, so callers cannot use it after saving.
			bitmap.recycle();
			
			File temp = new File(sTempSavedPath);
			File saved = new File(savedPath);
			
			temp.renameTo(saved);
			
			result = true;
		} catch (Exception ex) {
			// 写文件失败
		}
		return result;
	}

	/**
	 * 判断索引下标的图片是否存在；
	 * @param index
	 * @return
	 */
	public boolean imageExists(int index) {
		ImageInfo info = __images.get(index);
		boolean result = true;
		// Asset pages always count as present; PDF pages count only when a file already exists at
		// imagePath.
		if (info.getImageType() == 0) {
			result = true;
		} else {
			String sImagePath = this.imagePath(index);
			
			File image = new File(sImagePath);
			result = image.exists();
		}
		return result;
	}
	
	/**
	 * 装入一个图片；来源为PDF时，从PDF文档中渲染；
	 * @param index
	 * @return
	 */
	public Bitmap getImage(int index) {
		Bitmap bitmap = null;
		
		try {
			ImageInfo info = __images.get(index);
			if (info.getImageType() == 0) {
				String sImage = info.getImageFile();
				InputStream stream = Application.LoadAssetFile(sImage);
				bitmap = BitmapFactory.decodeStream(stream);
			} else {
				String sPDF = info.getImageFile();
				CodecDocument document = __pdfs.get(sPDF);
				if (document == null) {
					// A PDF that init never opened yields a 1x1 placeholder instead of null.
					bitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);
				} else {
					synchronized(document) {
						CodecPage page = document.getPage(info.getImageIndex());

                        // Renders at 1.5 times the page size, rounded: a 595 x 842 page gives 893
                        // x 1263.
                        int iWidth = (int)((page.getWidth() * 1.5f) + 0.5f);
                        int iHeight = (int) ((page.getHeight() * 1.5f) + 0.5f);
                        RectF bounds = new RectF(0, 0, 1, 1);

                        bitmap = page.renderBitmap(iWidth, iHeight, bounds);
					}
				}
			}
		} catch (Exception | OutOfMemoryError ex) {
			// Any exception, or running out of memory during decoding or rendering, shows a hint
			// and returns a 1x1 placeholder, so failures here do not propagate.
			Application.showHint(R.string.bitmap_outoutmemory);
			bitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);
		}
		
		return bitmap;
	}
	/**
	 * 加载模糊的背景
	 * **/
	public Bitmap loadFuzzy(int index) {
		Bitmap bitmap = null;
		
		try {
			ImageInfo info = __images.get(index);
            String sPDF = info.getImageFile();
            CodecDocument document = __pdfs.get(sPDF);
            // A file name that is not in the PDF map, such as an asset page's name, gets a 1x1
            // placeholder.
            if (document == null) {
                bitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);
            } else {
                synchronized(document) {
                    CodecPage page = document.getPage(info.getImageIndex());

                    int iWidth = page.getWidth();
                    int iHeight = page.getHeight();
                    RectF bounds = new RectF(0, 0, 1, 1);
                    
                    // Renders at a quarter of the page size in each dimension, so 595 x 842
                    // becomes 148 x 210, a coarse image for the blurred background.
                    int reduce = 4;
                    bitmap = page.renderBitmap(iWidth / reduce, iHeight / reduce, bounds);
                }
            }
		} catch (Exception | OutOfMemoryError ex) {
			Application.showHint(R.string.bitmap_outoutmemory);
			bitmap = Bitmap.createBitmap(1, 1, Config.RGB_565);
		}
		return bitmap;
	}
	/**
	 * 判断index+step和是否在范围，是否可以翻页；
	 * @param index
	 * @param step
	 * @return 如果可以翻页上一页或者下一页
	 */
	public boolean canFlip(int index, int step) {
		// With 10 pages, index 9 and step 1 give 10, which is out of range, so no flip.
		int iDest = index + step;
		return (iDest >= 0 && iDest < __images.size());
	}

	/**
	 * 图片索引下标是否有效；
	 * @param index
	 * @return
	 */
	public boolean isEffective(int index) {
		return (index >= 0 && index < this.imageCount());
	}
	
	/**
	 * 获取图片的个数；
	 * @return
	 */
	public int imageCount() {
		return this.__images.size();
	}
	
	/**
	 * 指定下标的图片，是否需要装入模糊效果；当图片来源为PDF文件时，要使用；
	 * @param index
	 * @return
	 */
	public boolean needLoadFuzzy(int index) {
		ImageInfo info = __images.get(index);
		// Any non-zero type means a PDF page, which gets the blurred background.
		return info.getImageType() != 0;
	}
		
	/**
	 * 整本书是否需要SD卡进行初始化工作了；
	 * @return
	 */
	public boolean needSDCard() {
		// Returns true at the first type-1 page, since only PDF pages need copying to the SD card.
		for (int i = 0; i < this.imageCount(); ++i) {
			ImageInfo info = __images.get(i);
			if (info.getImageType() == 1) {
				return true;
			}
		}
				
		return false;
	}
}
