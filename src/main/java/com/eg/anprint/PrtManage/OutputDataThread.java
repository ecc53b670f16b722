/*
 * Turns a print job's pages into printer data with the PrtDrv driver, then streams the resulting
 * temp file to an AppSocket or, when executionMode is 1, into numbered stored .prn files. Text and
 * PDF input (inputSrcMode 3 or 4) asks the driver for a page count and then renders and sends each
 * page in turn. Other input renders the whole pageArray at once into content.prt, or sends
 * content_b.prt when the back-page flag is set before run reaches that choice. Progress and
 * outcomes go to the Handler as Messages, and the static PrtManage.isHeader flag makes the header
 * file go out only before the first data chunk.
 */
package com.eg.anprint.PrtManage;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class OutputDataThread extends Thread {
	private String[] pageArray;
	private PrtManage.PrtJobInfo curPrtJob;
	private String TEMP_DIR;
	private Handler mHandler;
	private PrtDrv printDriver;
	private AppSocket socket;
	private int nextProcedure;
	private int proParam;
	/**
	 * Volatile because another thread sets it through SetDestoryFlag while the copy and chunk
	 * loops poll it; run also sets it itself when a write fails.
	 */
	private volatile boolean isDestory = false;
	/**
	 * Becomes arg1 = 1 on the CANCEL_THREAD message, so the receiver can tell a write or I/O
	 * failure from a plain cancel.
	 */
	private boolean isWriteDataFail = false;
	private boolean continueForDuplexBackPages = false;
	
	public OutputDataThread(
                            String[] pageArray,
                            PrtManage.PrtJobInfo curPrtJob,
                            String tempDir,
                            PrtDrv printDriver,
                            AppSocket socket,
                            int nextProcedure,
                            int proParam,
                            Handler mHandler)
	{
		this.pageArray = pageArray;
		this.curPrtJob = curPrtJob;
		this.TEMP_DIR = tempDir;
		this.printDriver = printDriver;
		this.socket = socket;
		this.nextProcedure = nextProcedure;
		this.proParam = proParam;
		this.mHandler = mHandler;
		this.isDestory = false;
	}
	
	public void run()
	{
		// These three flags decide what the finally block sends: an already reported error or
		// unsupported type suppresses the closing message, and a back side turns it into a duplex
		// request.
		boolean isDuplexSecondPageExist = false;
		boolean isNoSupportDocType = false;
		boolean isErrorReported = false;
		try
		{
			String contentData = null;
			File contentDataFile = null;
			int updateCount = 0, i = 0;
			int updateLength = 0;
			long contentFileLength = 0;
			Message msg = null;
			
			if((curPrtJob.inputSrcMode == 3) || (curPrtJob.inputSrcMode == 4))
			{	// text/PDF input: each page is rendered and sent separately
				int pageCount = 0;
				contentData = TEMP_DIR + "content.prt";
				printDriver.DrvSetNupParameters(curPrtJob.nUp, curPrtJob.nup_order, curPrtJob.nup_border, (byte)0);
				// A count of 0 is treated as a render failure and ends the thread before any data
				// is sent.
				pageCount = printDriver.DrvGetTXTPDFPageNumber(pageArray[0], contentData, curPrtJob.pageSize, (byte)0);		
				if(0 == pageCount)
				{
					isErrorReported = true;
					msg = new Message();
					msg.what = PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED;
					msg.arg1 = PrtDocInterface.ERROR_RENDERPAGE;
					msg.obj = null;
					mHandler.sendMessage(msg);
					return;
				}
				
				// report the total page count
				msg = new Message();
				msg.what = PrtDocInterface.PRT_DOC_MSG_TOTAL_PAGE_NUMBER;
				msg.arg1 = pageCount;
				msg.obj = null;
				mHandler.sendMessage(msg);
				
				// Emulators 1 and 2 force a single pass over the data file, whatever the job's
				// copy count.
				int copyCount = curPrtJob.copy;
				if((curPrtJob.printEmulator == 2) ||
						(curPrtJob.printEmulator == 1))
					copyCount = 1;
				
				for(int j = 1; j <= pageCount; j++)
				{
					int ret = printDriver.DrvPrintTXTPDFPage(pageArray[0], copyCount, contentData, curPrtJob.pageSize, (byte)0, (byte)0, j);
					if(ret != 0)
					{
						isErrorReported = true;
						msg = new Message();
						msg.what = PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED;
						msg.arg1 = PrtDocInterface.ERROR_RENDERPAGE;
						msg.obj = null;
						mHandler.sendMessage(msg);
						// Leaves the page loop, and the return below then ends run; because
						// isErrorReported is set, finally sends nothing further.
						break;
					}
					
					// Returning here still runs finally, which sees isDestory set and sends
					// CANCEL_THREAD.
					if(isDestory)	return;
					
					contentDataFile = new File(contentData);
					if(!contentDataFile.exists())
					{
						Log.e("OutputPageData", "contentData = null error..");
						Assert(true);
					}
					updateLength = 0;
					updateCount = 0;
					contentFileLength = contentDataFile.length();
					if(contentFileLength > Integer.MAX_VALUE)
						Log.d("OutputContentPage", "file is too large, file.length==" + contentFileLength);
					// Progress is measured against all copies, e.g. a 40960-byte page with 2
					// copies gives 81920, so the first 20480-byte chunk reports 25.
					updateLength = (int)contentFileLength * copyCount;
					
					for(i=0; i<copyCount; i++)
					{
						Log.d("OutputPageData", "copyCount==" + copyCount + ", currPrint copy==" + (i+1));	
						if(isDestory)	break;
						InputStream is = new FileInputStream(contentDataFile);
						try
						{
						byte[] buffer = new byte[20480];
						int readLen;
						while((readLen = is.read(buffer)) > 0)
						{
							if(isDestory)	break;
							// isHeader is cleared after one successful send, so later pages and
							// copies skip the header.
							if(PrtManage.isHeader)
							{
								byte[] headBytes = PrtManage.getBytesFromFile(TEMP_DIR + "header.prt");
								if(socket.WriteData(headBytes, 0,  headBytes.length) != 0)
								{
									this.isDestory = true;
									this.isWriteDataFail = true;
									break;
								}
								PrtManage.isHeader = false;
							}
							
							if(socket.WriteData(buffer, 0,  readLen) != 0)
							{
								this.isDestory = true;
								this.isWriteDataFail = true;
								break;
							}
							updateCount += readLen;
	
							msg = new Message();
							msg.what = PrtDocInterface.UPDATE_PROGRESS;
							msg.arg1 = (int) (((float) updateCount / (updateLength)) * 100);
							// Progress never reports below 1, even for a tiny first chunk against
							// a large total.
							if(msg.arg1 < 1)
								msg.arg1 = 1;
							mHandler.sendMessage(msg);
						}
						}
						finally
						{
							is.close();
						}
					}
				}
				return;
			}
			
			// On the second run of a manual duplex job the back side already rendered into
			// content_b.prt is sent without calling the driver again.
			if((continueForDuplexBackPages) && (curPrtJob.manualDuplexMode != 2) &&
						((curPrtJob.inputSrcMode == 3) || (curPrtJob.inputSrcMode == 4) ||
								(curPrtJob.printEmulator == 15)))
				contentData = TEMP_DIR + "content_b.prt";
			else
			{
				contentData = TEMP_DIR + "content.prt";
				
				PRT_LOG("OutputPageData", ",curPrtJob.pageSize = " + curPrtJob.pageSize);
				// N-up parameters are set only when several source pages share one sheet.
				if(pageArray.length != 1)
				{	// several pages on one sheet: set the N-up layout
					byte nup_order = curPrtJob.nup_order;
					if(curPrtJob.inputSrcMode == 0)
					{	// landscape images use a different N-up order
						BitmapFactory.Options options = new BitmapFactory.Options();
						// inJustDecodeBounds fills outWidth and outHeight without decoding pixels;
						// a wider-than-tall first image switches the N-up order to 3.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(pageArray[0], options);
						if(options.outWidth > options.outHeight)
							nup_order = 3;
					}
					printDriver.DrvSetNupParameters(curPrtJob.nUp, nup_order, curPrtJob.nup_border, curPrtJob.nup_orientation);
				}
				
				int ret;
				// The sixth argument is 0 only when isFirstPage is true and isPrintFirstPage is
				// false; otherwise it is 1, and isPrintFirstPage is reset after its one use.
				if(curPrtJob.isFirstPage)
				{
					if(!(curPrtJob.isPrintFirstPage))	
					{
						ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy,
								contentData, curPrtJob.pageSize, (byte)0, (byte)0);
					}
					else 
					{
						ret = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy,
								contentData, curPrtJob.pageSize, (byte)1, (byte)0);
						curPrtJob.isPrintFirstPage = false;
					}					
				}
				else 
				{
					ret = printDriver.DrvOutputPage(pageArray,pageArray.length, curPrtJob.copy, 
							contentData, curPrtJob.pageSize, (byte)1, (byte)0);
				}
				
				if( ret != 0)
				{
					// Driver result 13 is reported as message 11 and marks the type unsupported,
					// so finally adds no other message.
					if(ret == 13)
					{
						msg = new Message();
						msg.what = 11;
						mHandler.sendMessage(msg);
						isNoSupportDocType = true;
						return;
					}
					else
					{
						isErrorReported = true;
						msg = new Message();
						msg.what = PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED;
						msg.arg1 = PrtDocInterface.ERROR_RENDERPAGE;
						msg.obj = null;
						mHandler.sendMessage(msg);
						return;
					}
				}
				
				// check whether back side data for duplex printing was produced
				if((curPrtJob.manualDuplexMode != 2) && 
						((curPrtJob.inputSrcMode == 3) || (curPrtJob.inputSrcMode == 4) ||
						(curPrtJob.printEmulator == 15)))
				{
					// A non-empty content_b.prt after rendering means a back side exists, and
					// finally will request the back pages instead of the next step.
					String tempContentFileName = TEMP_DIR + "content_b.prt";
					File tempDataFile = new File(tempContentFileName);
					if(tempDataFile.exists() && tempDataFile.length() > 0)
					{
						Log.e("OutputPageData", "duplex contentData is exist..\n");
						isDuplexSecondPageExist = true;
					}
				}
			}
			
			// In mode 1 the data is stored to files rather than sent to the socket, and progress
			// is counted by pages.
			if(curPrtJob.executionMode == 1)
			{
				curPrtJob.parsedPageNum ++;
				curPrtJob.currentPrintPageCount ++;
				Log.d("OutputPageData", "OutputContentPage and current parsed page number is ["+curPrtJob.parsedPageNum+"]");
				// With storedPageNumber 3, the fourth page pushes parsedPageNum to 4, which resets
				// it to 1, closes the current file and moves to the next file number.
				if(curPrtJob.parsedPageNum > curPrtJob.storedPageNumber)
				{
					curPrtJob.parsedPageNum = 1;
					curPrtJob.currentFileNumber ++;
					
					// start a new stored file
					try
					{
						if(null != curPrtJob.printDataStoredStream)	{curPrtJob.printDataStoredStream.close();}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					curPrtJob.printDataStoredStream = null;
				}
				Log.d("OutputPageData", "OutputContentPage and current printing file number is ["+curPrtJob.currentFileNumber+"]");
				if(null == curPrtJob.printDataStoredStream)
				{
					try
					{
						// Produces names like printFileName-2.prn; an existing file of that name
						// is deleted first so the stream starts empty.
						String fileName = curPrtJob.printFileName + "-" + curPrtJob.currentFileNumber+".prn";
						Log.d("OutputPageData", "OutputContentPage and the stored PRN file name is ["+fileName+"]");
						if(null != fileName)
						{
							File file = new File(fileName);
							if(file.exists())	file.delete();
							
							curPrtJob.printDataStoredStream = new FileOutputStream(fileName);
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				if(null == curPrtJob.printDataStoredStream)
				{
					Log.d("OutputPageData", "OutputContentPage and can not create the printing data stored file !!");
					isErrorReported = true;
					msg = new Message();
					msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
					mHandler.sendMessage(msg);
					return;
				}
				else
				{
					msg = new Message();
					msg.what = PrtDocInterface.UPDATE_PROGRESS;
					// Page-based progress, e.g. page 3 of 12 reports 25.
					msg.arg1 = (int)((((float)curPrtJob.currentPrintPageCount) / curPrtJob.totalPageCount) * 100);
					if(msg.arg1 < 1)
						msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}//end of if(curPrtJob.executionMode == 1)
			
			contentDataFile = new File(contentData);
			if(!contentDataFile.exists())
			{
				Log.e("OutputPageData", "contentData = null error..");
				Assert(true);
			}
			
			updateLength = 0;
			updateCount = 0;
			contentFileLength = contentDataFile.length();
			if(contentFileLength > Integer.MAX_VALUE)
				Log.d("OutputContentPage", "file is too large, file.length==" + contentFileLength);
			// Lengths above Integer.MAX_VALUE are only logged, and the cast then truncates them.
			updateLength = (int)contentFileLength;
			int copyCount = curPrtJob.copy;
			if((curPrtJob.printEmulator == 2) ||
					(curPrtJob.printEmulator == 1))
				copyCount = 1;
			updateLength = updateLength * copyCount;
			for(i=0; i<copyCount; i++)
			{
				Log.d("OutputPageData", "copyCount==" + copyCount + ", currPrint copy==" + (i+1));
				if(isDestory)	break;
				
				// Each copy reopens the file so that every pass reads it from the start.
				InputStream is = new FileInputStream(contentDataFile);
				try
				{
				byte[] buffer = new byte[20480];
				int readLen;
				while((readLen = is.read(buffer)) > 0)
				{
					if(isDestory)	break;
					if(PrtManage.isHeader)
					{
						byte[] headBytes = PrtManage.getBytesFromFile(TEMP_DIR + "header.prt");
						// In storing mode the header goes into the stored file, and a failure
						// there reports PRINT_DATA_WRITE_FAILURE and ends the thread.
						if(curPrtJob.executionMode == 1)
						{
							boolean eventErrorOccur = false;
							if(null != curPrtJob.printDataStoredStream)
							{
								try{
									curPrtJob.printDataStoredStream.write(headBytes, 0,  headBytes.length);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
									eventErrorOccur = true;
								}
							}
							else 
								eventErrorOccur = true;
							if(eventErrorOccur)
							{
								Log.d("OutputPageData", "OutputContentPage and can not write the printing data into stored file !!");
								isErrorReported = true;
								msg = new Message();
								msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
								mHandler.sendMessage(msg);
								return;
							}
						}
						else if(socket.WriteData(headBytes, 0,  headBytes.length) != 0)
						{
							this.isDestory = true;
							this.isWriteDataFail = true;
							break;
						}
						PrtManage.isHeader = false;
					}
					
					// Stored output sends no byte progress, because the page-based update was
					// already sent above.
					if(curPrtJob.executionMode == 1)
					{
						boolean eventErrorOccur = false;
						if(null != curPrtJob.printDataStoredStream)
						{
							try{
								curPrtJob.printDataStoredStream.write(buffer, 0,  readLen);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								eventErrorOccur = true;
							}
						}
						else 
							eventErrorOccur = true;
						if(eventErrorOccur)
						{
							Log.d("OutputPageData", "OutputContentPage and can not write the printing data into stored file !!");
							isErrorReported = true;
							msg = new Message();
							msg.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
							mHandler.sendMessage(msg);
							return;
						}
					}
					else
					{
						if(socket.WriteData(buffer, 0,  readLen) != 0)
						{	//write data fail
							this.isDestory = true;
							this.isWriteDataFail = true;
							break;
						}
						updateCount += readLen;
						
						msg = new Message();
						msg.what = PrtDocInterface.UPDATE_PROGRESS;
						msg.arg1 = (int) (((float) updateCount / (updateLength)) * 100);
						if(msg.arg1 < 1)
							msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
					
					// Every chunk is also copied into the collate stream when one is set; errors
					// there are only printed and do not stop the job.
					if(curPrtJob.pcl3GuiCollateStream != null)
					{
						try{
							curPrtJob.pcl3GuiCollateStream.write(buffer, 0,  readLen);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				}
				}
				finally
				{
					is.close();
				}
			}
			
		}
		catch (Exception e)
		{
			// Any exception, including a failed file open, is treated as a write failure and
			// becomes CANCEL_THREAD with arg1 = 1.
			e.printStackTrace();
			isDestory = true;
			isWriteDataFail = true;
		}
		finally
		{
			// an unsupported document type or an error has already been reported
			if(!isNoSupportDocType && !isErrorReported)
			{
				if(!isDestory)
				{
					Message msg = new Message();
					if(isDuplexSecondPageExist == true)
					{
						msg.what = PrtDocInterface.REQUEST_MANUAL_DUPLEX_BACKPAGES;
						mHandler.sendMessage(msg);
					}
					else 
					{
						// A normal finish hands control back through the caller-chosen message
						// code and its parameter.
						msg.what = nextProcedure;
						msg.arg1 = proParam;
						mHandler.sendMessage(msg);
					}
				}
				else
				{
					Message msg = new Message();
					msg.what = PrtDocInterface.CANCEL_THREAD;
					if(isWriteDataFail)
						msg.arg1 = 1;
					// Cleared after use so a later cancel on this object is not reported as a
					// write failure.
					isWriteDataFail = false;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Lets the owner stop the thread; it is checked between copies and between chunks, not during
	 * a driver call.
	 */
	public void SetDestoryFlag(boolean flag)
	{
		this.isDestory = flag;
	}
	
	/**
	 * Takes effect only if called before run reaches the content file choice, which selects
	 * content_b.prt.
	 */
	public void SetContinueForDuplexPageFlag()
	{
		Log.d("OutputPageData", "Now can print the manual duplex back pages !\n");
		continueForDuplexBackPages = true;
	}
	
	/**
	 * Has an empty body, so calls to it have no effect.
	 */
	private void Assert(boolean condition) {
	}
	
	/**
	 * Has an empty body, so calls to it write nothing.
	 */
	private void PRT_LOG(String tag, String info)
	{
	}
}
