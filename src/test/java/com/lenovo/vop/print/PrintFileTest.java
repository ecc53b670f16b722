package com.lenovo.vop.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lenovo.vop.Constants;
import com.lenovo.vop.R;
import com.lenovo.vop.filemaneger.FileManegerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.host.VopTestRunner;

@RunWith(VopTestRunner.class)
public class PrintFileTest extends PrintTestBase {

	static final byte[] PDF = ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
			+ "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
			+ "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
			+ "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);

	private void pickInFileManager(int button, String path) {
		click(button);
		choose(0); // common files
		Intent request = started(FileManegerActivity.class);
		fileManager(request, path);
	}

	@Test
	public void txtChosenInFileManagerIsPrinted() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 130; i++) {
			text.append("line ").append(i).append('\n');
		}
		String txt = download("notes.txt", text.toString().getBytes(StandardCharsets.UTF_8));
		pickInFileManager(R.id.print_txt, txt);
		waitForPreview(3);
		assertEquals("notes.txt", ((TextView) view(R.id.print_feature_file_info_rl_tv)).getText().toString());
		String job = printJob();
		assertTrue(job, job.contains("PAGE 3 OF \"" + txt));
	}

	@Test
	public void pdfChosenInFileManagerIsPrinted() throws Exception {
		String pdf = download("report.pdf", PDF);
		pickInFileManager(R.id.print_pdf, pdf);
		waitForPreview(2);
		assertNotNull(ImageIO.read(new File(Constants.CACHE_PREVIEW_PATH, "preview_2.png")));
		String job = printJob();
		assertTrue(job, job.contains("PAGE 2 OF \"" + pdf) && !job.contains("PAGE 3"));
	}

	@Test
	public void officeDocumentIsConvertedAndPrinted() throws Exception {
		String doc = download("letter.docx", "PK\u0003\u0004 stand-in docx".getBytes(StandardCharsets.ISO_8859_1));
		pickInFileManager(R.id.print_office, doc);
		waitForPreview(1);
		assertEquals("letter.docx", ((TextView) view(R.id.print_feature_file_info_rl_tv)).getText().toString());
		assertTrue(printJob().contains("PAGE 1"));
	}

	@Test
	public void documentConvertedThroughWpsIsPrinted() throws Exception {
		String doc = download("sheet.xlsx", "PK\u0003\u0004 stand-in xlsx".getBytes(StandardCharsets.ISO_8859_1));
		click(R.id.print_wps);
		Intent request = started(FileManegerActivity.class);
		fileManager(request, doc);
		waitForPreview(1);
		String job = printJob();
		assertTrue(job, job.contains("PAGE 1 OF \"" + Constants.PDF_PATH + "/sheet.pdf\""));
	}
}
