/*
 * Part of the stand-in host (Robolectric): plain stand-in for the phone's PDF renderer, a native part
 * of the framework that Robolectric lacks. It reads the document from the file descriptor (not a PDF:
 * IOException), counts its page objects and gives each page its MediaBox size in points (A4 where a
 * page has none); rendering leaves the bitmap as the caller made it. Only the members the app calls.
 * Registered for every test and the start command by robolectric.properties.
 */
package stubs.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

	@RealObject
	private PdfRenderer renderer;
	private final List<int[]> sizes = new ArrayList<>();

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		// the stream is not closed: that would close the caller's descriptor
		String doc = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(),
				StandardCharsets.ISO_8859_1);
		if (!doc.startsWith("%PDF-")) {
			throw new IOException("not a PDF document");
		}
		for (String object : doc.split("endobj")) {
			if (PAGE.matcher(object).find()) {
				Matcher box = MEDIA_BOX.matcher(object);
				sizes.add(box.find()
						? new int[] {size(box.group(1), box.group(3)), size(box.group(2), box.group(4))}
						: new int[] {595, 842});
			}
		}
	}

	private static int size(String from, String to) {
		return (int) Math.abs(Float.parseFloat(to) - Float.parseFloat(from));
	}

	@Implementation
	protected int getPageCount() {
		return sizes.size();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, renderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() {
	}

	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {
		private int width;
		private int height;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			int[] size = ((ShadowPdfRenderer) Shadow.extract(renderer)).sizes.get(index);
			width = size[0];
			height = size[1];
		}

		@Implementation
		protected int getWidth() {
			return width;
		}

		@Implementation
		protected int getHeight() {
			return height;
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}
}
