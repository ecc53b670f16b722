package com.eg.anprint.PrtManage;

/**
 * Supplies the document of a print job to PrtManage: the page count and, for each page (numbered
 * from 1), the path of the file holding that page.
 */
public interface DocRequireInterface {

	public String RequirePrintDataCallback(int[] dataGroupID, int docID, int pagenumber,
			int[] dataType, int docType);

	public int RequireDocTotalPageNumberCallback(int[] dataGroupID, int docID);
}
