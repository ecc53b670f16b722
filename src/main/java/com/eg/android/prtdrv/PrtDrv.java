/*
 * Exposes a native printer-driver library to Java: the static initializer loads "prtdrv" when the
 * class is first initialised, and each native method binds to a symbol in it. The Drv-prefixed
 * methods pass their arguments unchanged to the matching native method and return its result, so
 * the Java side keeps no printing state of its own. Alongside them are byte and int constants for
 * result codes, emulators, paper sizes, duplex, quality, n-up layout, media, alignment and input
 * source. Two per-instance tables give a width and height for each paper-size index.
 */
package com.eg.android.prtdrv;

public class PrtDrv {
    /**
     * A non-static inner class, so every PageSize needs an enclosing PrtDrv. The two tables can
     * call new PageSize in instance field initialisers because an enclosing instance exists there;
     * a static table could not construct one without an instance.
     */
    public class PageSize {
        public PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
        /**
         * The fields are public and mutable, and the tables are final only as references, so
         * changing an entry alters it for that PrtDrv instance alone.
         */
        public int width;
        public int height;
    }

    /**
     * Width and height per paper size, indexed by the paper-size constants: index 0 is A4 and
     * index 16 is K16. It has 18 entries, so CUSTOMSIZE (17) is the last one. Entries 12 and 15
     * are wider than tall.
     */
    public final PageSize[] DefaultPagePixelSize = new PageSize[] {
        new PageSize( 793, 1135),
        new PageSize( 1135, 1620),
        new PageSize( 551, 785),
        new PageSize(816, 1066),
        new PageSize(816, 1366),
        new PageSize(659, 984),
        new PageSize(691, 1016),
        new PageSize(316, 466),
        new PageSize(366, 566),
        new PageSize(466, 666),
        new PageSize(666, 866),
        new PageSize(766, 966),
        new PageSize(816, 525),
        new PageSize(408, 525),
        new PageSize(490, 653),
        new PageSize(653, 490),
        new PageSize(737, 948),
        new PageSize(291, 453)
    };

    /**
     * Indexed the same way as DefaultPagePixelSize, with 18 entries; entries 12 and 15 are
     * likewise wider than tall, so both tables agree on orientation at each index.
     */
    public final PageSize[] DefaultPhysicalSize = new PageSize[] {
            new PageSize(210, 297),
            new PageSize(297, 420),
            new PageSize(148, 210),
            new PageSize(216, 279),
            new PageSize(216, 356),
            new PageSize(182, 257),
            new PageSize(184, 267),
            new PageSize(89, 127),
            new PageSize(102, 152),
            new PageSize(127, 178),
            new PageSize(178, 228),
            new PageSize(203, 254),
            new PageSize(216, 139),
            new PageSize(108, 139),
            new PageSize(130, 173),
            new PageSize(173, 130),
            new PageSize(195, 251),
            new PageSize(77, 120)
        };

    // Device and Image
    public static final int OK = 0;

    // PrintDevice
    public static final int INVALID_PARAMETER = OK + 1;

    // Image
    public static final int INVALID_PNG_FILE = INVALID_PARAMETER + 1;
    /**
     * Result codes chain upward by one from OK 0, so INVALID_PNG_FILE_NAME is 3, MEMORY_OVERFLOW 4
     * and UNSUPPORT_GIF_FILE 11.
     */
    public static final int INVALID_PNG_FILE_NAME = INVALID_PNG_FILE + 1;

    // Output
    public static final int MEMORY_OVERFLOW = INVALID_PNG_FILE_NAME + 1;
    public static final int FILE_WRITE_ERROR = MEMORY_OVERFLOW + 1;
    public static final int FILE_READ_ERROR = FILE_WRITE_ERROR + 1;
    public static final int PNG_FILE_ERROR = FILE_READ_ERROR + 1;
    public static final int PNG_WRITE_ERROR = PNG_FILE_ERROR + 1;
    public static final int UNSUPPORT_IMAGE_TYPE = PNG_WRITE_ERROR + 1;
    public static final int UNSUPPORT_TIFF_FILE = UNSUPPORT_IMAGE_TYPE + 1;
    public static final int UNSUPPORT_GIF_FILE = UNSUPPORT_TIFF_FILE + 1;
    /**
     * These two are literals rather than chained, taking 13 and 12 just past UNSUPPORT_GIF_FILE
     * 11, so a code added to the chain above would take 12 and collide with CANCEL_PRINTING.
     */
    public static final int UNKNOWN_ERROR = 13;
    public static final int CANCEL_PRINTING = 12;

    /* _____________________ Printer Emulator _____________________ */
    public static final byte PCL3GUI = 0;
    /**
     * Each emulator is one more than the previous, so PNG is 4, PDF 9 and PDFDIRECT 17, and
     * inserting a constant mid-chain renumbers everything after it. PCL3GUI + 1 is an int
     * expression; it fits a byte field only because it is a compile-time constant within -128 to
     * 127.
     */
    public static final byte PCL5 = PCL3GUI + 1;
    public static final byte PCL6 = PCL5 + 1;
    public static final byte POSTSCRIPT = PCL6 + 1;
    public static final byte PNG = POSTSCRIPT + 1;
    public static final byte GDIL = PNG + 1;
    public static final byte ESCPR = GDIL + 1;
    public static final byte SPL = ESCPR + 1;
    public static final byte BJRASTER = SPL + 1;
    public static final byte PDF = BJRASTER + 1;
    public static final byte ESCP2 = PDF + 1;
    public static final byte HPGDI = ESCP2 + 1;
    public static final byte BROTHERGDI = HPGDI + 1;
    public static final byte HPACL = BROTHERGDI + 1;
    public static final byte SPL3 = HPACL + 1;
    public static final byte LENOVOGDI = SPL3 + 1;
    public static final byte BROTHERM9GDI = LENOVOGDI + 1;
    public static final byte PDFDIRECT = BROTHERM9GDI + 1;

    /* __________________   Paper Size   ____________________ */
    public static final byte A4 = 0;
    /**
     * Chained from A4 0, so EXECUTIVE is 6, K16 is 16 and CUSTOMSIZE is 17. These values are the
     * indexes into the two size tables.
     */
    public static final byte A3 = A4 + 1;
    public static final byte A5 = A3 + 1;
    public static final byte LETTER = A5 + 1;
    public static final byte LEGAL = LETTER + 1;
    public static final byte B5 = LEGAL +1;
    public static final byte EXECUTIVE = B5 + 1;
    public static final byte PIC_3 = EXECUTIVE + 1;
    public static final byte PIC_4 = PIC_3 + 1;
    public static final byte PIC_5 = PIC_4 + 1;
    public static final byte PIC_7 = PIC_5 + 1;
    public static final byte PIC_10 = PIC_7 + 1;
    public static final byte A5LEF = PIC_10 + 1;
    public static final byte A6 = A5LEF + 1;
    public static final byte B6SEF = A6 + 1;
    public static final byte B6LEF = B6SEF + 1;
    public static final byte K16 = B6LEF + 1;
    public static final byte CUSTOMSIZE = K16 + 1;

    /* ____________________ Binding Mode ____________________ */
    public static final byte HORIZONTAL_BINDING = 0;
    public static final byte VERTICAL_BINDING = HORIZONTAL_BINDING + 1;

    /* _______________________ Color Mode ____________________ */
    public static final byte MONO_MODE = 0;
    public static final byte COLOR_MODE = MONO_MODE + 1;

    /* _______________________ On / Off ____________________ */
    public static final byte OFF = 0;
    public static final byte ON = OFF + 1;

    /* _______________________ Duplex Mode ______________________ */
    public static final byte DUPLEX_LEFT = 0;
    public static final byte DUPLEX_UP = DUPLEX_LEFT + 1;
    /**
     * DUPLEX_OFF shares 0 with DUPLEX_LEFT, so the two cannot be told apart by value.
     */
    public static final byte DUPLEX_OFF = DUPLEX_LEFT;
    /* _______________ Duplex Mode for GDI _______________________ */
    public static final byte DUPLEX_AUTO = 2;
    public static final byte DUPLEX_MANUAL = 1;
    /* _______________ Duplex Mode for HPACL _______________ */
    public static final byte DUPLEX_BOOKLET_LEFT = DUPLEX_AUTO;
    /**
     * DUPLEX_BOOKLET_LEFT reuses DUPLEX_AUTO's 2, so BOOKLET_RIGHT is 3.
     */
    public static final byte DUPLEX_BOOKLET_RIGHT = DUPLEX_BOOKLET_LEFT + 1;

    /* ______________________ SIMPLEX Mode ______________________ */
    public static final byte SIMPLEX = 2;

    /* _______________________ Print Quality ____________________ */
    public final static byte DRAFT_QUALITY = 0;
    public final static byte NOMRAL_QUALITY = 1;
    public final static byte HIGH_QUALITY = 2;

    /* _______________ Print Quality for PCL5 ________________ */
    public final static byte RES300_QUALITY = 3;
    public final static byte RES400_QUALITY = 4;
    public final static byte RES600_QUALITY = 5;
    public final static byte RES120_QUALITY = 6;
    public final static byte RES240_QUALITY = 7;
    public final static byte RES360_QUALITY = 8;

    /* _______________ N-UP page layout Mode _________________ */
    public static final byte ONE_UP = 1;
    /**
     * Unlike the chained groups, each n-up value equals its page count (1, 2, 4, 8, 9 or 16),
     * which leaves gaps such as 3.
     */
    public final static byte TWO_UP = 2;
    public final static byte FOUR_UP = 4;
    public final static byte EIGHT_UP = 8;
    public final static byte NINE_UP = 9;
    public final static byte SIXTEEN_UP = 16;

    /* _________________ N-UP layout direction Mode ________________ */
    public final static byte NUP_PORTRAIT = 0;
    public final static byte NUP_LANDSCAPE = 1;
    /* _______________ N-UP start direction Mode ________________ */
    public final static byte NUP_TO_DOWN_TO_RIGHT = 1;
    public final static byte NUP_TO_RIGHT_TO_DOWN = 0;
    public final static byte NUP_TO_DOWN_TO_LEFT = 3;
    public final static byte NUP_TO_LEFT_TO_DOWN = 2;

    /* _______________ Media type (HP/GDI) ______________ */
    public final static byte PLAINMEDIATYPE = 0;
    public final static byte RECYCLEDMEDIATYPE = 1;
    public final static byte THICKMEDIATYPE = 2;
    public final static byte THINMEDIATYPE = 3;
    public final static byte LABELMEDIATYPE = 4;

    /** Alignment expression method */
    public final static byte alignmentNormal = 0;
    public final static byte alignmentCenter = 1;

    /**__________________Input Source Mode *__________________ */
    public final static byte inputSrcFileMode = 0;
    public final static byte inputSrcRawImageMode = 1;
    public final static byte inputSrcGraphicsCMDMode = 2;
    public final static byte inputSrcTEXTMode = 3;
    public final static byte inputSrcPDFMode = 4;

    /**__________________Printer Model Name *__________________ */
    public final native String GetPrinterModelName(String printer_name);

    /** __________________Printer Emulator Information */
    public final native int GetPrinterEmulator(String printer_name, String printer_model_name);

    /**
     * Callable directly as well as through DrvSupportPDFDirect below, since both are public.
     */
    public final native int SupportPDFDirect(String printer_name);

    static {
        // Runs once at class initialisation, before any native method can be called; on Android
        // "prtdrv" maps to libprtdrv.so. If the library cannot be found, System.loadLibrary throws
        // UnsatisfiedLinkError, class initialisation fails, and later uses of PrtDrv throw
        // NoClassDefFoundError.
        System.loadLibrary("prtdrv");
    }

    /**
     * Passes all 20 arguments to OpenPrintDevice in the same order and returns its boolean.
     * Several neighbouring parameters share a type, such as the byte run from paper_size to
     * duplexType and the Strings printerModelNumber and printer_model_name, so the compiler will
     * not catch two swapped arguments.
     */
    public boolean DrvOpenPrintDevice(byte paper_size, byte printQuality, byte colorMode,
            byte duplexType, int numCopies, byte nupMethod, String outputPath, String printer_name,
            int memory_size, String inputFileName, byte inputSrcMethod, int resolution,
            String printerModelNumber, int totalPages, byte mediaTypeMain, String printer_model_name,
            byte outputFileFormat, byte hiddenDataWriteMethod, byte emulatorPrintResolution, byte alignmentMargin) {
        return OpenPrintDevice(paper_size, printQuality, colorMode, duplexType, numCopies, nupMethod,
                outputPath, printer_name, memory_size, inputFileName, inputSrcMethod, resolution,
                printerModelNumber, totalPages, mediaTypeMain, printer_model_name, outputFileFormat,
                hiddenDataWriteMethod, emulatorPrintResolution, alignmentMargin);
    }

    /**
     * A plain pass-through; like every Drv method it adds no checks, so null or out-of-range
     * arguments reach native code exactly as given.
     */
    public void DrvClosePrintDevice(String outputPath) {
        ClosePrintDevice(outputPath);
    }

    /**
     * Returns OutputPage's int as is. Parameter names such as ouputFileLowerQuality are not part
     * of the native binding, so renaming them changes nothing at runtime.
     */
    public int DrvOutputPage(String[] inputFileNameArray, int number, int bgColor,
            String outputPath, byte ouputFileLowerQuality, byte outBandnumber,
            byte date_input_mode) {
        return OutputPage(inputFileNameArray, number, bgColor, outputPath, ouputFileLowerQuality,
                outBandnumber, date_input_mode);
    }

    public void DrvSetNupParameters(byte imgPosition, byte imgRotation, byte imgOrientation,
            byte imgMargin) {
        SetNupParameter(imgPosition, imgRotation, imgOrientation, imgMargin);
    }

    /**
     * The four call_back ints go in left, top, right, bottom order, matching
     * SetAdditionalParameter's declaration.
     */
    public void DrvSetAdditionalParameters(byte textPrintMethod, byte textStyle,
                 int call_back_left, int call_back_top, int call_back_right,
                 int call_back_bottom, int omu) {
        SetAdditionalParameter(textPrintMethod, textStyle, call_back_left, call_back_top,
                call_back_right, call_back_bottom, omu);
    }

    public String DrvGetPrinterModelName(String printer_name) {
        return GetPrinterModelName(printer_name);
    }

    public int DrvGetPrinterEmulator(String printer_name, String printer_model_name) {
        return GetPrinterEmulator(printer_name, printer_model_name);
    }

    public int DrvSupportPDFDirect(String printer_name) {
        return SupportPDFDirect(printer_name);
    }

    public void DrvSetPrintDataWritingMode(byte dataWriteMode) {
        SetPrintDataWritingMode(dataWriteMode);
    }

    public void DrvResetReadCount(byte imageChannelNumber) {
        ResetReadCount(imageChannelNumber);
    }

    public int DrvGetMemoryModePrintDataLength(byte imageChannel) {
        return getMemoryModePrintDataLength(imageChannel);
    }

    /**
     * Returns whatever array the native side produces; its length is not checked here against
     * bufferLength.
     */
    public byte[] DrvReadMemoryModePrintData(byte imageChannelNumber, int bufferLength) {
        return readMemoryModePrintData(imageChannelNumber, bufferLength);
    }

    public int DrvGetTXTPDFPageNumber(String inputFileName, String printer_name,
                                      byte inputSrcMode, byte conversionMethod) {
        return GetTXTPDFPageNumber(inputFileName, printer_name, inputSrcMode, conversionMethod);
    }

    /**
     * Passes its seven arguments straight to PrintTXTPDFPage. pageNumber and numCopies are ints,
     * while the paper, colour and duplex selectors are bytes like the constants above.
     */
    public int DrvPrintTXTPDFPage(String inputFileName, int pageNumber, String printer_name,
                                  byte paperSize, byte colorMode, byte byDuplex, int numCopies) {
        return PrintTXTPDFPage(inputFileName, pageNumber, printer_name, paperSize, colorMode, byDuplex, numCopies);
    }

    /**
     * Unless the library registers them itself, JNI resolves each native method by a symbol built
     * from the package, class and method name. Renaming any of these therefore breaks the link at
     * the first call with UnsatisfiedLinkError. Declaring them final stops subclasses from
     * overriding what the wrappers call.
     */
    public final native boolean OpenPrintDevice(byte paper_size, byte printQuality, byte colorMode,
            byte duplexType, int numCopies, byte nupMethod, String outputPath, String printer_name,
            int memory_size, String inputFileName, byte inputSrcMethod, int resolution,
            String printerModelNumber, int totalPages, byte mediaTypeMain, String printer_model_name,
            byte outputFileFormat, byte hiddenDataWriteMethod, byte emulatorPrintResolution, byte alignmentMargin);

    public final native void ClosePrintDevice(String outputPath);

    public final native int OutputPage(String[] inputFileNameArray, int number, int bgColor,
            String outputPath, byte ouputFileLowerQuality, byte outBandnumber,
            byte date_input_mode);

    public final native void SetNupParameter(byte imgPosition, byte imgRotation, byte imgOrientation,
            byte imgMargin);

    public final native void SetAdditionalParameter(byte textPrintMethod, byte textStyle,
                 int call_back_left, int call_back_top, int call_back_right,
                 int call_back_bottom, int omu);

    public final native void SetPrintDataWritingMode(byte dataWriteMode);

    public final native void ResetReadCount(byte imageChannelNumber);

    /**
     * This native name starts lower-case, unlike its neighbours; JNI matches names exactly, so it
     * cannot be recased unless the library's symbol changes too.
     */
    public final native int getMemoryModePrintDataLength(byte imageChannel);

    public final native byte[] readMemoryModePrintData(byte imageChannelNumber, int bufferLength);

    /**
     *  Get TXT&PDF Page Number
     *
     * @param printer_name The printer model
     * @return total page number
     */
    public final native int GetTXTPDFPageNumber(String inputFileName, String printer_name,
                                          byte inputSrcMode, byte conversionMethod);

    /**
     *  print TXT&PDF page
     *
     * @param printer_name The printer model
     */
    public final native int PrintTXTPDFPage(String inputFileName, int pageNumber, String printer_name,
                                      byte paperSize, byte colorMode, byte byDuplex, int numCopies);
}
