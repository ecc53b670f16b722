/*
 * Drives one USB printer through Android's USB host API. The constructor picks the printer-class
 * interface and its first OUT endpoint, opens a connection, reads the device ID string with a
 * class control request and reports the result to the caller's handler. That device ID then feeds
 * the driver queries for emulation, model name and PDF support. A job is set up with setParams and
 * run on a worker thread by startPrintingThread. print has the driver render pages into a
 * temporary file and streams it, with a job header added once, either to a stored file (offline
 * mode) or through writeData. writeData stages bytes that flushTransferBufferDataToUSB sends as
 * bulk transfers, and cancels, failures and the final outcome travel through shared flags and
 * handler messages.
 */
package com.eg.anprint.PrtManage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.eg.android.prtdrv.PrtDrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One instance serves one attached UsbDevice; the connection, claim state and staging buffer are
 * instance state shared by the caller's thread and the thread started by startPrintingThread.
 */
public class UsbPrinter {
    // USB printer class interface
    public static final int PRINTER_INTERFACE_CLASS = 7;
    /**
     * The constructor takes the first interface matching both values: class 7 is the USB printer
     * class and subclass 1 is its printer subclass.
     */
    public static final int PRINTER_INTERFACE_SUBCLASS = 1;

    /**
     * Class-specific printer requests, each addressed to the interface: 0 reads the device ID, 1
     * reads the one-byte port status and 2 is the soft reset.
     */
    public final static int REQUEST = 0;
    public final static int REQUEST_GETSTATUS = 1;
    public final static int SRREQUEST = 2;
    public final static int VALUE = 1;
    public final static int SRVALUE = 0;
    /**
     * 0x21 is the host-to-device, class, interface request type used for the soft reset;
     * REQUEST_TYPE 0xA1 is the device-to-host type used for the two reads.
     */
    public final static int SOFTRESET = 0x21;
    /**
     * Timeout in milliseconds for every control and bulk transfer; REWIRITE_COUNT bounds
     * interface-release attempts and sets how many failed bulk tries pass between status checks.
     */
    private static final int TIMEOUT = 3000;
    private static final int REWIRITE_COUNT = 10;
    public final static int REQUEST_TYPE = 0xA1;

    private Context mContext = null;
    private boolean isUsed = false;
    /**
     * True once claimInterface has succeeded on the current connection; isOpen uses it to claim
     * lazily, and the bulk retry loop stops when it is false.
     */
    private boolean claimFlag = false;
    private UsbDevice mUsbDevice = null;
    private UsbManager mUsbManager = null;
    private UsbInterface mUsbInterface = null;
    private UsbDeviceConnection mConnection = null;

    private UsbEndpoint mEndpointOut = null;
    private int transferSize = 0; // the maximum packet size of the output endpoint
    private byte[] usbTransferBuffer = new byte[4096]; // buffer for the USB bulk transfer data
    /**
     * Number of staged bytes at the start of usbTransferBuffer; writeData adds to it,
     * flushTransferBufferDataToUSB drains it, and every failure or cancel path resets it to 0 so
     * stale data is not sent.
     */
    private int transferBufferDataLength = 0;

    /**
     * Cancel flag: set through setDestoryFlag or by print on a write failure, cleared by
     * setParams, and checked by both the print loop and the bulk retry loop.
     */
    private boolean isDestory = false;
    private boolean isUSBPrinterFound = false;
    /**
     * Device ID text read in the constructor; the driver queries below return null, -1 or false
     * when it is null or shorter than two characters.
     */
    private String deviceID = null;
    /**
     * Set when writing fails so the final CANCEL_THREAD message carries arg1 1; cleared as soon as
     * that message is built.
     */
    private boolean isWriteDataFail = false;

    private String TEMP_DIR;
    private String[] pageArray;
    private PrtManage.PrtJobInfo curPrtJob;
    private PrtDrv printDriver;
    /**
     * Message what and arg1 posted to mHandler when a print run ends with no cancel and no
     * failure.
     */
    private int nextProcedure;
    private int proParam = 0;
    private Handler mHandler = null;

    public UsbPrinter(Context context, Handler handler, UsbManager usbManager, UsbDevice usbDevice) {
        Log.d("usbPrinter", "Try to new mUsbPrinter class.");
        mContext = context;
        mUsbManager = usbManager;
        mUsbDevice = usbDevice;
		
        // If no interface matches, mUsbInterface stays null and the device ends up reported as not
        // found below.
        int intfCount = mUsbDevice.getInterfaceCount();
        for (int i = 0; i < intfCount; i++) {
            UsbInterface intf = mUsbDevice.getInterface(i);
            int intfClass = intf.getInterfaceClass();
            int intfSubclass = intf.getInterfaceSubclass();
			
            if ((intfClass == PRINTER_INTERFACE_CLASS) && (intfSubclass == PRINTER_INTERFACE_SUBCLASS)) {
                // this is a printer interface, initialize it
                mUsbInterface = intf;
                break;
            }
        }

        // enumerate the endpoints on the printer interface
        if (mUsbInterface != null) {
            // Only the first OUT endpoint is kept; its max packet size becomes transferSize, the
            // largest slice sent per bulk transfer.
            int endPointCount = mUsbInterface.getEndpointCount();
            for (int i = 0; i < endPointCount; i++) {
                UsbEndpoint ep = mUsbInterface.getEndpoint(i);
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    mEndpointOut = ep;
                    // for the endpoint used for data out, the transfer size is set to maximum packet size
                    transferSize = mEndpointOut.getMaxPacketSize();
                    transferBufferDataLength = 0;
                    break;
                }
            }
        }
		
        // Determine the capabilities of the printer
        Message msg = handler.obtainMessage(PrtDocInterface.USB_PRINTER_CONN_STATE);

        // open only creates the connection and isOpen then claims the interface, so a missing
        // interface, a failed open or a failed claim all lead to the not-found branch with arg1
        // 11.
        open(true);
        if (isOpen()) {
            try {
                final int MAX_REPLY_LEN = 512;
                byte[] rawIdBuffer = new byte[MAX_REPLY_LEN];
                int len = -1;
                int length = 0;
                int tIntfId = 0;
			
                if ( mUsbInterface != null ) {
                    // wIndex carries the interface number in its high byte, masked to 8 bits:
                    // interface 0 gives 0x0000 and interface 1 gives 0x0100.
                    tIntfId  = (mUsbInterface.getId() << 8) & 0xFF00;
                }

                // Reads up to 512 bytes; a negative return means the transfer failed, and on that
                // path no message is sent to the handler.
                len = mConnection.controlTransfer(REQUEST_TYPE, REQUEST, VALUE, tIntfId, rawIdBuffer, rawIdBuffer.length, TIMEOUT);

                if (len >= 0) {
                    // the first two bytes hold the device ID length (big-endian)
                    length = ((rawIdBuffer[0] & 0xff) << 8) | (rawIdBuffer[1] & 0xff);
                    // The cap keeps the read inside the 512-byte buffer: 2 length bytes plus at
                    // most 500 text bytes. E.g. length bytes 0x01, 0x2C give 300, so the string
                    // covers bytes 2 to 301.
                    if (length >= 500) {
                        length = 500;
                    }

                    deviceID = new String (rawIdBuffer, 2, length);
                    Log.d("UsbPrinter", "deviceID[ " + deviceID +" ]");

                    isUSBPrinterFound = true;
					
                    // arg1 12 reports the printer as found, 11 as not found; the receiver of
                    // USB_PRINTER_CONN_STATE matches on these values.
                    msg.arg1 = 12;
                    handler.sendMessage(msg);
                }
                else {
                    isUSBPrinterFound = false;
                }
            }
            catch (Exception ex) {
                isUSBPrinterFound = false;
                ex.printStackTrace();

                msg.arg1 = 11;
                handler.sendMessage(msg);
            }
            finally {
                // A found printer keeps its connection and claim for printing, since close(false)
                // does nothing; otherwise the interface is released and the connection closed.
                if (isUSBPrinterFound) {
                    close(false);
                }
                else {
                    close(true);
                }
            }
        }
        else {
            isUSBPrinterFound = false;

            msg.arg1 = 11;
            handler.sendMessage(msg);
        }
    }

    /**
     * Must run before startPrintingThread, since print reads every field set here; it also clears
     * isDestory so an instance cancelled earlier can print again.
     */
    public void setParams(String[] _pageArray, PrtManage.PrtJobInfo _curPrtJob, String _dir, PrtDrv drv, int procedure, int param, Handler h) {
        pageArray = _pageArray;
        curPrtJob = _curPrtJob;
        TEMP_DIR = _dir;
        printDriver = drv;
        nextProcedure = procedure;
        proParam = param;
        mHandler = h;
        isDestory = false;
    }

    public boolean isUSBPrinterFound() {
        return isUSBPrinterFound;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public void setUsed(boolean used) {
        isUsed = used;

        // close(false) leaves the connection and the claim unchanged.
        if (!isUsed) {
            close(false);
        }
    }

    public void setDestoryFlag(boolean isDestoryFlag) {
        isDestory = isDestoryFlag;
    }

    /**
     * Returns the driver's emulator code narrowed to a byte, or -1 when there is no usable device
     * ID or the driver itself reports -1.
     */
    public byte getPrinterEmulator(PrtDrv drv) {
        byte retEmulatorType = -1;

        if ((deviceID != null) && (deviceID.length() >= 2)) {
            String makeModel = getMakeModel(drv);
            int emulatorType = drv.DrvGetPrinterEmulator(deviceID, makeModel);

            if (emulatorType == -1) {
                retEmulatorType = -1;
            }
            else {
                retEmulatorType = (byte)emulatorType;
            }
        }
		
        return retEmulatorType;
    }

    public String getMakeModel(PrtDrv drv) {
        String retMakeModel = null;

        if ((deviceID != null) && (deviceID.length() >= 2)) {
            retMakeModel = drv.DrvGetPrinterModelName(deviceID);
        }

        return retMakeModel;
    }

    /**
     * Any non-zero driver result counts as PDF-direct support; without a usable device ID the
     * answer is false.
     */
    public boolean isPDFDirect(PrtDrv drv) {
        boolean bPDFDirect = false;

        if ((deviceID != null) && (deviceID.length() >= 2)) {
            int iPDFDirect = drv.DrvSupportPDFDirect(deviceID);

            if (iPDFDirect != 0) {
                bPDFDirect = true;
            }
            else {
                bPDFDirect = false;
            }
        }
		
        return bPDFDirect;
    }

    /**
     * Maps the port status byte to 0 to 3: 1 when bit 0x20 (paper empty) is set, else 0 when bit
     * 0x04 is set and 2 when it is not; 3 means no interface or a failed transfer, which the bulk
     * retry loop reports as a possible disconnect.
     */
    public byte getUSBPrinterStatus() {
        byte status = 0;
        byte[] statusBuf = new byte[1];
		
        if (mUsbInterface != null) {
            int tIntfId = mUsbInterface.getId();
            tIntfId = (tIntfId << 8) & 0xFF00;
            int transferred = mConnection.controlTransfer(REQUEST_TYPE, REQUEST_GETSTATUS, 0, tIntfId, statusBuf, 1, TIMEOUT);

            if (transferred >= 0) {
                // The paper-empty test comes first, so 0x24 returns 1 while 0x04 alone returns 0.
                if ((statusBuf[0] & 0x20) == 0x20) {
                    status = 1; //Paper Empty
                }
                else if ((statusBuf[0] & 0x04) == 0x04) {
                    status = 0;
                }
                else {
                    status = 2;
                }
            }
            else {
                status = 3; //Exception Status
            }
        }
        else {
            status = 3; //Exception Status
        }
		
        return status;
    }
	
    /**
     * Sends the soft-reset request with no data stage and ignores its result.
     */
    public void softresetUSBPrinter() {
        byte[] statusBuf = new byte[1];

        if (mUsbInterface != null) {
            int tIntfId = mUsbInterface.getId();
            tIntfId = (tIntfId << 8) & 0xFF00;
            mConnection.controlTransfer(SOFTRESET,SRREQUEST,SRVALUE,tIntfId,statusBuf,0,TIMEOUT);
        }
    }

    /**
     * Claims on first call with force true, which lets Android detach any kernel driver bound to
     * the interface; later calls answer from claimFlag without claiming again.
     */
    public boolean isOpen() {
        if ((mUsbInterface != null) && (mConnection != null)) {
            if (!claimFlag) { // not claimed, try to claim interface
                if (mConnection.claimInterface(mUsbInterface, true)) { // claim interface successfully
                    claimFlag = true;
                    return true;
                }
                else { // claim interface failed
                    return false;
                }
            }
            else { // already claimed
                return true;
            }
        }
        else {
            return false;
        }
    }

    /**
     * With false it only reports whether a connection exists; with true it opens a new one into
     * mConnection.
     */
    public boolean open(boolean isOpen) {
        if (isOpen) {
            mConnection = mUsbManager.openDevice(mUsbDevice);
        }

        return (mConnection != null);
    }

    /**
     * With false nothing happens; with true the interface is released, the connection closed and
     * the claim state cleared.
     */
    public void close(boolean isClose) {
        if (isClose) {
            if ((mUsbInterface != null) && (mConnection != null)) {
                int releaseRetry = 0;
                while (!mConnection.releaseInterface(mUsbInterface) && (++releaseRetry < REWIRITE_COUNT));
                mConnection.close();
            }

            // The interface is looked up only in the constructor, so after this isOpen returns
            // false for this object.
            mUsbInterface = null; //make sure that this interface will be re-connected next time
            mConnection = null; // close the connection
            claimFlag = false;
        }
    }

    /**
     * Each call starts a new thread running print; its results come back only as mHandler
     * messages.
     */
    public void startPrintingThread() {
        // start USB LocalPrint thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                print();
            }
        }).start();
    }

    /**
     * Sends the staged bytes from the start of usbTransferBuffer in slices of at most
     * transferSize. E.g. 4096 staged bytes with a 512-byte max packet go out as 8 bulk transfers,
     * and 1000 bytes as 512 then 488.
     */
    public boolean flushTransferBufferDataToUSB() {
        int bufferSize = 0;
        int offset = 0;
        int retry = 0;
        int transferedBytes = 0;

        byte [] transferBuffer = new byte[transferSize];

        while (transferBufferDataLength > 0) {
            if (transferBufferDataLength > transferSize) {
                // we need more than one data packets
                bufferSize = transferSize;
                transferBufferDataLength -= transferSize;
            }
            else {
                // we can handle all data in one packet
                bufferSize = transferBufferDataLength;
                transferBufferDataLength = 0;
            }

            // send the data to USB printer
            if ((usbTransferBuffer.length - offset) < bufferSize) {
                return false;
            }

            System.arraycopy(usbTransferBuffer, offset, transferBuffer, 0, bufferSize);
            offset += bufferSize;
            retry = 0;
            transferedBytes = -1;

            // Retries until a positive count comes back; any positive count, even one below
            // bufferSize, ends the loop. After more than 10 failed tries it checks the port
            // status, reports status 3 as a possible disconnect and starts counting again, so only
            // a lost claim, a cancel or a null connection stops the retrying.
            while (transferedBytes <= 0) {
                if (retry > REWIRITE_COUNT) {
                    if (getUSBPrinterStatus() == 3) {
                        mHandler.sendEmptyMessage(PrtDocInterface.USB_MAY_DISCONNECT);
                    }

                    retry = 0;
                }
                if ((claimFlag) && (!isDestory) && (mConnection != null)) {
                    transferedBytes = mConnection.bulkTransfer(mEndpointOut, transferBuffer, bufferSize, TIMEOUT);
                }
                else {
                    // Leaving here with transferedBytes still -1 or 0 makes the method return
                    // false.
                    break;
                }

                retry++;
            }

            if (transferedBytes <= 0) { // failed to write
                return false;
            }
        }

        return true;
    }

    /**
     * Copies data into the 4096-byte staging buffer and flushes each time it fills; justWrite true
     * also flushes what is left. E.g. with 4000 bytes staged and len 200, 96 bytes fill and flush
     * the buffer, then 104 are staged. It fails without sending when the endpoint is missing, the
     * claim fails or transferSize is 0.
     */
    public boolean writeData(byte[] data, int len, boolean justWrite) {
        if ((mEndpointOut == null) || !isOpen() || (transferSize == 0 )) {
            return false;
        }

        int copyLen = 0;
        int dataOffset = 0;

        while (len > 0) {
            int remainingBytes = usbTransferBuffer.length - transferBufferDataLength;
			
            if (len > remainingBytes) {
                // we need more than one data packet to store the data
                copyLen = remainingBytes;
                len -= remainingBytes;
            }
            else {
                // we can handle all data in one packet
                copyLen = len;
                len = 0;
            }

            System.arraycopy(data, dataOffset, usbTransferBuffer, transferBufferDataLength, copyLen);
            dataOffset += copyLen;
            transferBufferDataLength += copyLen;
			
            // check if the TransferBuffer is full, if so, output the bufferred data to USB printer
            if (transferBufferDataLength == usbTransferBuffer.length) {
                if (!flushTransferBufferDataToUSB()) {
                    return false;
                }
            }
        }
		
        if (justWrite) { // need to flush data
            if ((transferBufferDataLength != 0) && !flushTransferBufferDataToUSB()) {
                return false;
            }
        }
		
        return true;
    }


    /**
     * Runs one print pass on the worker thread: renders pageArray into content.prt through the
     * driver, sends that file copyCount times, and ends by posting either CANCEL_THREAD or the
     * nextProcedure message.
     */
    private void print() {
        InputStream in = null;
		
        // N-up and additional parameters are set only when there is more than one page; a single
        // page skips these driver calls.
        if (pageArray.length == 1) {
            // If only one JPG file to print, do nothing
        }
        // Make landscape
        else {
            byte landscape = 0x00;
            // Only the image bounds are decoded, so no bitmap is allocated; the first page alone
            // decides the orientation.
            if (curPrtJob.inputSrcMode == 0) { // For input jpg file, check if need to make landscape
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(pageArray[0], options);
			
                if (options.outWidth > options.outHeight) {
                    landscape = 0x01;
                }
            }
            printDriver.DrvSetNupParameters(curPrtJob.nUp, curPrtJob.nup_order, curPrtJob.nup_border, landscape);

            // The additional parameters go to the driver only when the model name contains that
            // marker string.
            if ((curPrtJob.makeModel != null) && curPrtJob.makeModel.contains("ABC")) {
                // set the advanced printing parameters
                // printer specific settings
                printDriver.DrvSetAdditionalParameters(curPrtJob.mediaType,curPrtJob.manualDuplexMode,curPrtJob.customSizeWidth,curPrtJob.customSizeHeight,curPrtJob.outputScaling,curPrtJob.densityAdjustment,(byte)0);
            }
        }
		
        int iResult = 0;
        String orignalPrintConetntPath = TEMP_DIR + "content.prt"; //To store the converted printer job by jpg(s) and settings

        // The first byte argument is 0 only for a first page with isPrintFirstPage false; printing
        // the first page clears isPrintFirstPage, so a later first-page call passes 0.
        if (curPrtJob.isFirstPage) { // first page
            if (!curPrtJob.isPrintFirstPage) { // should not print first page
                iResult = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, orignalPrintConetntPath, curPrtJob.pageSize, (byte) 0, (byte) 0);
            }
            else {//print the first page
                iResult = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, orignalPrintConetntPath, curPrtJob.pageSize, (byte) 1, (byte) 0);
                curPrtJob.isPrintFirstPage = false;
            }
        }
        else {
            iResult = printDriver.DrvOutputPage(pageArray, pageArray.length, curPrtJob.copy, orignalPrintConetntPath, curPrtJob.pageSize, (byte) 1, (byte) 0);
        }

        if (iResult != 0) { // Failed
            transferBufferDataLength = 0; // must reset the TranferBufferDataLength to 0, as previous data is NOT correct

            // Driver result 13 is posted as what 11, any other non-zero result as a render-page
            // error; neither CANCEL_THREAD nor the next-procedure message follows.
            if (iResult == 13) {
                Message message = new Message();
                message.what = 11;
                mHandler.sendMessage(message);
            }
            else {
                Message message = new Message();
                message.what = PrtDocInterface.PRT_DOC_MSG_PAGE_RENDED;
                message.arg1 = PrtDocInterface.ERROR_RENDERPAGE;
                message.obj = null;
                mHandler.sendMessage(message);
            }

            return;
        }
		
        // Offline mode writes print data to numbered .prn files rather than the printer, starting
        // a new file after storedPageNumber pages. E.g. with storedPageNumber 3, pages 1 to 3 go
        // to file n and the fourth resets parsedPageNum to 1 and moves on to file n+1.
        if (curPrtJob.executionMode == 1) { // offline mode, count page number
            curPrtJob.parsedPageNum++;
            curPrtJob.currentPrintPageCount++;
            Log.d("UsbPrinter", "OutputContentPage(USB) and current parsed page number is [" + curPrtJob.parsedPageNum + "]");

            if (curPrtJob.parsedPageNum > curPrtJob.storedPageNumber) {
                curPrtJob.parsedPageNum = 1;
                curPrtJob.currentFileNumber++;
				
                try {
                    if (curPrtJob.printDataStoredStream != null) {
                        curPrtJob.printDataStoredStream.close();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
				
                curPrtJob.printDataStoredStream = null;
            }

            Log.d("UsbPrinter", "OutputContentPage(USB) and current printing file number is [" + curPrtJob.currentFileNumber +"]");
            if (curPrtJob.printDataStoredStream == null) {
                try {
                    String fileName = curPrtJob.printFileName + "-" + curPrtJob.currentFileNumber + ".prn";
                    Log.d("UsbPrinter", "OutputContentPage(USB) and the stored PRN file name is [" + fileName + "]");

                    if (fileName != null) {
                        File printDataStoredFile = new File(fileName);
						
                        // An existing file with the same name is deleted, so each file number
                        // starts empty.
                        if (printDataStoredFile.exists()) {
                            printDataStoredFile.delete();
                        }

                        curPrtJob.printDataStoredStream = new FileOutputStream(fileName);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (curPrtJob.printDataStoredStream == null ) {
                Log.d("UsbPrinter", "OutputContentPage(USB) and can not create the printing data stored file !!");
                Message message = new Message();
                message.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
                mHandler.sendMessage(message);
                return;
            }

            Message message = new Message();
            message.what = PrtDocInterface.UPDATE_PROGRESS;
            // Offline progress counts pages and is at least 1: page 1 of 8 gives 12.5, truncated
            // to 12.
            int percent = (int)(((float)curPrtJob.currentPrintPageCount / (float)curPrtJob.totalPageCount) * 100);
            if (percent < 1) {
                percent = 1;
            }
            message.arg1 = percent;
            mHandler.sendMessage(message);
        }

        // FileInputStream to read the contents of prt file
        File prtFile = new File(orignalPrintConetntPath);
        int prtFileSize = (int)prtFile.length();
        int copyCount = curPrtJob.copy;

        // For emulator codes 1 and 2 the file is sent once, whatever curPrtJob.copy says.
        if ((curPrtJob.printEmulator == 2) || (curPrtJob.printEmulator == 1)) {
            copyCount = 1;
        }

        // Total bytes for real-time progress: an 8192-byte file sent twice gives 16384, so after
        // the first 4096-byte read progress is 25.
        prtFileSize *= copyCount;
        int didWriteSize = 0;
        int length = 0; // the number of bytes returned by read()
        byte[] buffer = new byte[4096];

        try {
            for (int i=0; i < copyCount; i++) {
                // A cancel or a write failure breaks only the inner read loop; this check then
                // ends the copy loop.
                if (isDestory) {
                    transferBufferDataLength = 0;
                    break;
                }

                in = new FileInputStream(prtFile);

                while ((length = in.read(buffer)) > 0) {				
                    if (isDestory) {
                        transferBufferDataLength = 0;
                        break;
                    }
                    else {
                        // set when the buffer was already sent together with the header
                        boolean isBufferSent = false;

                        // PrtManage.isHeader is cleared after the first chunk, so later chunks and
                        // later copies go out without the header.
                        if (PrtManage.isHeader) { // Send the job header first
                            byte[] headerData = PrtManage.getBytesFromFile(TEMP_DIR + "header.prt");
                            
                            // Offline mode writes the header to the stored file here; the chunk
                            // itself is written by the offline branch below.
                            if (curPrtJob.executionMode == 1) { // offline printing mode
                                boolean errorEntry = false;

                                if (curPrtJob.printDataStoredStream != null) {
                                    try {
                                        curPrtJob.printDataStoredStream.write(headerData, 0, headerData.length);
                                    }
                                    catch (Exception e) {
                                        e.printStackTrace();
                                        errorEntry = true;
                                    }
                                }
                                else {
                                    errorEntry = true;
                                }

                                if (errorEntry) {
                                    Log.d("UsbPrinter", "OutputContentPage(USB) and can not write the printing data into stored file !!");
                                    Message message = new Message();
                                    message.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
                                    mHandler.sendMessage(message);
                                    isDestory = true;
                                    isWriteDataFail = true;
                                    transferBufferDataLength = 0;
                                    break;
                                }
                            }
                            else {
                                // Online mode joins the header and the first chunk into one
                                // writeData call; isBufferSent keeps the same chunk from being
                                // written again below.
                                byte[] totalbyte = new byte[headerData.length+length];

                                System.arraycopy(headerData, 0, totalbyte, 0, headerData.length);
                                System.arraycopy(buffer, 0, totalbyte, headerData.length, length);

                                if (!writeData(totalbyte, headerData.length+length, false)) {
                                    isDestory = true;
                                    isWriteDataFail = true;
                                    transferBufferDataLength = 0;
                                    break;
                                }
                                isBufferSent = true;
                            }

                            PrtManage.isHeader = false;
                        }

                        boolean errorEntry = true;						
                        if (curPrtJob.executionMode == 1) { // offline printing mode
                            if (curPrtJob.printDataStoredStream != null) {
                                try {
                                    curPrtJob.printDataStoredStream.write(buffer, 0, length);
                                    errorEntry = false;
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (errorEntry) {
                                Log.d("UsbPrinter", "OutputContentPage(USB) and can not write the printing data into stored file !!");
                                Message message = new Message();
                                message.what = PrtDocInterface.PRINT_DATA_WRITE_FAILURE;
                                mHandler.sendMessage(message);
                                isDestory = true;
                                isWriteDataFail = true;
                                transferBufferDataLength = 0;
                                break;
                            }
                        }
                        else {
                            // Progress counts only file bytes, not the header, and never drops
                            // below 1.
                            if (!isBufferSent && !writeData(buffer, length, false)) { // real time printing mode
                                isDestory = true;
                                isWriteDataFail = true;
                                transferBufferDataLength = 0;
                                break;
                            } 

                            // make message to main activity to update progress
                            didWriteSize += length; // already sent
                            Message message = new Message();
                            message.what = PrtDocInterface.UPDATE_PROGRESS;
                            message.arg1 = (int)((float)didWriteSize / (float)prtFileSize * 100);
                            if (message.arg1 < 1) {
                                message.arg1 = 1;
                            }
                            mHandler.sendMessage(message);
                        }

                        // Also write the printing data to the collate stream
                        if (curPrtJob.pcl3GuiCollateStream != null) {
                            try {
                                curPrtJob.pcl3GuiCollateStream.write(buffer, 0, length);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // The finally block closes the last stream again; a second close of a
                // FileInputStream has no effect.
                in.close(); // close the input stream
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            isWriteDataFail = true;
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A cancel and a write failure both post CANCEL_THREAD, with arg1 1 marking a write
            // failure; an exception while reading or writing counts as one.
            if (isDestory || isWriteDataFail) {
                transferBufferDataLength = 0;
                Message message = new Message();
                message.what = PrtDocInterface.CANCEL_THREAD;
				
                if (isWriteDataFail) {
                    message.arg1 = 1;
                    isWriteDataFail = false;
                }

                mHandler.sendMessage(message);
            }
            else {
                Message message = new Message();
                // Only a run with no cancel and no failure moves on to the procedure chosen in
                // setParams.
                message.what = nextProcedure;
                message.arg1 = proParam;
                mHandler.sendMessage(message);
            }
        }
    }
}
