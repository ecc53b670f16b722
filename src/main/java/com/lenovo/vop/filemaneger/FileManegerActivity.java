/*
 * Lets the user pick a file from external storage and returns its path to the activity that
 * started this one. onCreate reads the intent extras and takes one of two routes. Without the
 * choose extra, it browses one folder at a time through getFileDir, starting from the last folder
 * a file was picked from. With it, getModeFileDir builds one flat list of matching files gathered
 * from the storage root and a fixed set of folders. Both fill the parallel items and paths lists
 * and hand them to a new FlieManagerAdapter; tapping a folder browses into it, and tapping a file
 * goes through storeFilePrintConfig, which saves the path, sets it as the result and finishes.
 */
package com.lenovo.vop.filemaneger;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.vop.R;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件管理主类
 */
public class FileManegerActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Parallel lists rebuilt by each listing: the entry at index i of items is the row text, and
	 * the entry at the same index of paths is the path opened when row i is tapped.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	/**
	 * Captured once at construction; getFileDir compares the browsed path to it as a plain string,
	 * so only an exact match hides the two navigation rows.
	 */
	private String rootPath = Environment.getExternalStorageDirectory().getPath();
	private TextView mPath;
	/**
	 * Children of the folder shown by getFileDir; getModeFileDir uses its own local array instead.
	 */
	private File[] files;
	private String mSelFilePath;// 当前选中文件的路径

	/**
	 * Filter code read from the mode extra and passed with each entry name to
	 * Utils.chooseFileMode; storeFilePrintConfig also records a file kind for the values 2 and 3.
	 */
	public int mMode = 0;
	private Context mContext;

	private boolean outSide;
	private boolean chooseFile;
	private String mode_print;
	private String print_mode;

	int size;
	/**
	 * The helper starts with its type sort, so getFileDir orders paths by extension, then by base
	 * name, unless setSortMethog changes it.
	 */
	FileSortHelper helper = new FileSortHelper();

	public static final String JPG = ".jpg";
	public static final String PNG = ".png";
	public static final String PDF = ".pdf";
	public static final String TXT = ".txt";
	public static final String WORD = ".docx";
	public static final String EXCEL = ".xls";

	/**
	 * Folder suffixes that getModeFileDir appends to the storage root; each starts with a slash
	 * because the root path from File.getPath ends without one.
	 */
	public static final String COMMON_PATH = "/Download/";
	public static final String COMMON_PATH1 = "/documents/";
	public static final String COMMON_PATH2 = "/my documents/";
	public static final String COMMON_PATH3 = "/extra/";
	public static final String COMMON_PATH4 = "/bluetooth/";
	public static final String WX_PATH = "/Tencent/MicroMsg/Camera/";
	/**
	 * Used on its own rather than appended to the root, so, as a relative path, File resolves it
	 * against the process working directory.
	 */
	public static final String WX_DICM_PATH = "sdcard/DCIM/Camera/";
	public static final String SINA_PATH = "/sina/weibo/save/";
	public static final String SINA_PATH_NEW = "/sina/weibo/weibo/";
	public static final String TENCENT_PATH = "/Tencent/weibo/save/";

	// 其他软件传来的文件路径（微信、QQ默认接受路径）
	public static final String WX_RECV_PATH = "/Tencent/MicroMsg/Download/";
	public static final String QQ_RECV_PATH = "/Tencent/QQfile_recv/";
	public static final String COMMON_PATH5 = "/Pictures/Screenshots";

	public static int id1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager_main);

		mContext = this;
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// mode picks which names pass the filter, choose switches to the flat gathered listing,
		// and mode_print and print_mode are kept to be passed on when a file is chosen.
		mMode = bundle.getInt("mode");

		chooseFile = bundle.getBoolean("choose", false);
		outSide = bundle.getBoolean("out", false);
		mode_print = bundle.getString("mode_print");
		print_mode = bundle.getString("print_mode");
		
		findViewById(R.id.title_left).setOnClickListener(this);

		mPath = (TextView) findViewById(R.id.mPath);
		// A transparent cache hint keeps rows from being painted with the default background while
		// the list scrolls.
		getListView().setCacheColorHint(0); // 驱除selector冲突

		// If a listing call throws, the layout for missing storage replaces the list screen.
		try {
			if (chooseFile) {
				getModeFileDir(Environment.getExternalStorageDirectory().getPath());
			} else {
				// Browsing resumes in the folder of the last picked file, which onListItemClick
				// saves, or at the storage root when nothing is saved yet.
				String path = SharePerUtils.getLastPickFilePath(FileManegerActivity.this);
				getFileDir(TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath() : path);
			}
		} catch (Exception e) {
			setContentView(R.layout.filemanager_main_without_sdcard);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales 20 by screen width against a 540-pixel base: 1080 px gives 40, and 720 px gives
		// 26 after the int cast. It is computed after the listing above, so only adapters built by
		// later listings receive it.
		size = (int) (dm.widthPixels / 540f * 20);
	}

	/**
	 * 获取文件夹下所有文件
	 * @param filePath
	 */
	private void getFileDir(String filePath) {

		// Lists one folder and installs a new adapter: two navigation rows when away from
		// rootPath, then every subfolder and every file accepted by Utils.chooseFileMode.
		Log.e("TAG", "getFileDir filePath " + filePath);

		try {
			// The breadcrumb turns each separator into an arrow, so /storage/emulated/0 shows as "
			// > storage > emulated > 0".
			mPath.setText(filePath.replace("/", " > "));
			items = new ArrayList<String>();
			paths = new ArrayList<String>();
			Log.e("TAG", "getFileDir paths " + paths.size());
			File f = new File(filePath);
			// listFiles returns null for a missing or unreadable folder; the loop below then
			// throws, the catch logs it, and the adapter still receives whatever the lists hold at
			// that point.
			files = f.listFiles();

			// Two marker rows lead to rootPath and to the parent folder; tapping them goes through
			// onListItemClick like any folder row.
			if (!filePath.equals(rootPath)) {
				items.add(" b1");
				paths.add(rootPath);
				items.add(" b2");
				paths.add(f.getParent());
			}
			// 用来存储文件夹和文件的名称
			List<String> dirList = new ArrayList<String>();
			// 用来存储文件夹和文件的路径
			List<String> fileList = new ArrayList<String>();

			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file != null) {
					String temp = file.getName();
					// Folders always pass so the user can browse into them; files pass only if
					// their name suits mMode.
					if (file.isDirectory() || Utils.chooseFileMode(mMode, temp)) {
						dirList.add(temp);
						fileList.add(file.getPath());
					}
				}
			}
			// Both lists are first sorted case-insensitively, then re-sorted with the helper
			// comparator. Collections.sort is stable, so items the comparator ranks as equal keep
			// the case-insensitive order.
			Collections.sort(dirList, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(fileList, String.CASE_INSENSITIVE_ORDER);

			// fileList holds full paths, so the comparator inspects the real entries: with default
			// settings, folders sort before files, and each group is ordered by extension, then
			// base name.
			Collections.sort(dirList, helper.getComparator());
			Collections.sort(fileList, helper.getComparator());
			// Reversing puts files before folders in fileList, with each group in descending
			// order.
			Collections.reverse(dirList);
			Collections.reverse(fileList);

			// Rows are paired by index after the separate sorts: dirList supplies the text and
			// fileList the path.
			for (int i = 0; i < dirList.size(); i++) {
				items.add(dirList.get(i));
				paths.add(fileList.get(i));
			}

		} catch (Exception e) {
			Log.d("TAG", "getFileDir e " + e);
		}
		// Runs even after a failure, so the screen always gets a fresh adapter for the current
		// lists.
		setListAdapter(new FlieManagerAdapter(FileManegerActivity.this, items, paths, size));
	}

	/**
	 * 获取指定模式下，渠道所有文件夹分类文件
	 * @param filePath
	 */
	private void getModeFileDir(String filePath) {

		// Builds one flat list of matching files, with no navigation rows and no sorting; entries
		// appear in the order the folders are scanned below.
		Log.e("TAG", "getModeFileDir mMode " + mMode);

		try {
			mPath.setText(filePath.replace("/", " > "));
			items = new ArrayList<String>();
			paths = new ArrayList<String>();
			File f = new File(filePath);
			// Root entries are tested by name only and are not descended into. If the root cannot
			// be listed, the exception ends the whole scan here, and the catch leads to an empty
			// list.
			File[] files = f.listFiles();
			int n;

			// sdcard/下文件
			for (n = 0; n < files.length; n++) {
				File file = files[n];
				if (Utils.chooseFileMode(mMode, file.getName())) {
					items.add(file.getAbsolutePath());
					paths.add(file.getPath());
				}
			}

			// sdcard/Download/下
			File f1 = new File(filePath + COMMON_PATH);
			File[] files1 = f1.listFiles();

			if (files1 != null) {
				for (n = 0; n < files1.length; n++) {
					File file1 = files1[n];
					if (file1.isDirectory()) {

						File f2 = new File(file1.getPath());
						File[] files2 = f2.listFiles();
						if (files2 != null) {

							for (int k = 0; k < files2.length; k++) {
								File file2 = files2[k];
								if (file2 != null && Utils.chooseFileMode(mMode, file2.getName())) {
									items.add(file2.getAbsolutePath());
									paths.add(file2.getPath());
								}
							}
						}
					} else {
						if (Utils.chooseFileMode(mMode, file1.getName())) {
							items.add(file1.getAbsolutePath());
							paths.add(file1.getPath());
						}
					}
				}
			}

			// sdcard/documents/下
			File f1_1 = new File(filePath + COMMON_PATH1);
			File[] files1_1 = f1_1.listFiles();

			if (files1_1 != null) {
				for (n = 0; n < files1_1.length; n++) {
					File file1_1 = files1_1[n];
					if (file1_1 != null) {

						if (file1_1.isDirectory()) {

							File f1_2 = new File(file1_1.getPath());
							File[] files1_2 = f1_2.listFiles();

							if (files1_2 != null) {

								for (int k = 0; k < files1_2.length; k++) {
									File file2 = files1_2[k];
									if (file2 != null && Utils.chooseFileMode(mMode, file2.getName())) {
										items.add(file2.getAbsolutePath());
										paths.add(file2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, file1_1.getName())) {
								items.add(file1_1.getAbsolutePath());
								paths.add(file1_1.getPath());
							}
						}
					}
				}
			}

			// sdcard/my documents/下
			File f1_3 = new File(filePath + COMMON_PATH2);
			File[] files1_3 = f1_3.listFiles();

			if (files1_3 != null) {
				for (n = 0; n < files1_3.length; n++) {
					File file1_3 = files1_3[n];
					if (file1_3 != null) {

						if (file1_3.isDirectory()) {

							File f1_4 = new File(file1_3.getPath());
							File[] files1_4 = f1_4.listFiles();

							if (files1_4 != null) {

								for (int k = 0; k < files1_4.length; k++) {
									File file2 = files1_4[k];
									if (file2 != null && Utils.chooseFileMode(mMode, file2.getName())) {
										items.add(file2.getAbsolutePath());
										paths.add(file2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, file1_3.getName())) {
								items.add(file1_3.getAbsolutePath());
								paths.add(file1_3.getPath());
							}
						}
					}
				}
			}

			// sdcard/extra/下
			File f1_5 = new File(filePath + COMMON_PATH3);
			File[] files1_5 = f1_5.listFiles();

			if (files1_5 != null) {
				for (n = 0; n < files1_5.length; n++) {
					File file1_5 = files1_5[n];
					if (file1_5 != null) {

						if (file1_5.isDirectory()) {

							File f1_6 = new File(file1_5.getPath());
							File[] files1_6 = f1_6.listFiles();

							if (files1_6 != null) {

								for (int k = 0; k < files1_6.length; k++) {
									File file2 = files1_6[k];
									if (file2 != null && Utils.chooseFileMode(mMode, file2.getName())) {
										items.add(file2.getAbsolutePath());
										paths.add(file2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, file1_5.getName())) {
								items.add(file1_5.getAbsolutePath());
								paths.add(file1_5.getPath());
							}
						}
					}
				}
			}

			// sdcard/bluetooth/下
			File f1_7 = new File(filePath + COMMON_PATH4);
			File[] files1_7 = f1_7.listFiles();

			if (files1_7 != null) {
				for (n = 0; n < files1_7.length; n++) {
					File file1_7 = files1_7[n];
					if (file1_7 != null) {

						Log.d("TAG", "getModeFileDir f " + file1_7.getName());
						Log.d("TAG", "getModeFileDir f " + file1_7.isDirectory());

						if (file1_7.isDirectory()) {

							File f1_8 = new File(file1_7.getPath());
							File[] files1_8 = f1_8.listFiles();

							if (files1_8 != null) {

								for (int k = 0; k < files1_8.length; k++) {
									File file2 = files1_8[k];
									if (file2 != null && Utils.chooseFileMode(mMode, file2.getName())) {
										items.add(file2.getAbsolutePath());
										paths.add(file2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, file1_7.getName())) {
								items.add(file1_7.getAbsolutePath());
								paths.add(file1_7.getPath());
							}
						}
					}
				}
			}

			// sdcard/Tencent/MicroMsg/Camera/下
			File fWx = new File(filePath + WX_PATH);
			File[] filesWx = fWx.listFiles();

			if (filesWx != null) {
				for (n = 0; n < filesWx.length; n++) {
					File fileWx = filesWx[n];
					if (fileWx != null) {

						Log.d("TAG", "getModeFileDir f " + fileWx.getName());
						Log.d("TAG", "getModeFileDir f " + fileWx.isDirectory());

						if (fileWx.isDirectory()) {

							File fWx1 = new File(fileWx.getPath());
							File[] filesWx1 = fWx1.listFiles();

							if (filesWx1 != null) {

								for (int k = 0; k < filesWx1.length; k++) {
									File fileWx2 = filesWx1[k];
									if (fileWx2 != null && Utils.chooseFileMode(mMode, fileWx2.getName())) {
										items.add(fileWx2.getAbsolutePath());
										paths.add(fileWx2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileWx.getName())) {
								items.add(fileWx.getAbsolutePath());
								paths.add(fileWx.getPath());
							}
						}
					}
				}
			}

			// sdcard/Tencent/weibo/save/下（腾讯微博）
			File fTencent = new File(filePath + TENCENT_PATH);
			File[] filesTencent = fTencent.listFiles();

			if (filesTencent != null) {
				for (n = 0; n < filesTencent.length; n++) {
					File fileTencent = filesTencent[n];
					if (fileTencent != null) {

						Log.d("TAG", "getModeFileDir f " + fileTencent.getName());
						Log.d("TAG", "getModeFileDir f " + fileTencent.isDirectory());

						if (fileTencent.isDirectory()) {

							File fTencent1 = new File(fileTencent.getPath());
							File[] filesTencent1 = fTencent1.listFiles();

							if (filesTencent1 != null) {

								for (int k = 0; k < filesTencent1.length; k++) {
									File fileTencent2 = filesTencent1[k];
									if (fileTencent2 != null && Utils.chooseFileMode(mMode, fileTencent2.getName())) {
										items.add(fileTencent2.getAbsolutePath());
										paths.add(fileTencent2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileTencent.getName())) {
								items.add(fileTencent.getAbsolutePath());
								paths.add(fileTencent.getPath());
							}
						}
					}
				}
			}

			// sdcard/sina/weibo/save/下（新浪微博）
			File fSina = new File(filePath + SINA_PATH);
			File[] filesSins = fSina.listFiles();

			if (filesSins != null) {
				for (n = 0; n < filesSins.length; n++) {
					File fileSina = filesSins[n];
					if (fileSina != null) {

						Log.d("TAG", "getModeFileDir f " + fileSina.getName());
						Log.d("TAG", "getModeFileDir f " + fileSina.isDirectory());

						if (fileSina.isDirectory()) {

							File fSina1 = new File(fileSina.getPath());
							File[] filesSina1 = fSina1.listFiles();

							if (filesSina1 != null) {

								for (int k = 0; k < filesSina1.length; k++) {
									File fileSina2 = filesSina1[k];
									if (fileSina2 != null && Utils.chooseFileMode(mMode, fileSina2.getName())) {
										items.add(fileSina2.getAbsolutePath());
										paths.add(fileSina2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileSina.getName())) {
								items.add(fileSina.getAbsolutePath());
								paths.add(fileSina.getPath());
							}
						}
					}
				}
			}

			// sdcard/sina/weibo/weibo/下
			File fSinaNew = new File(filePath + SINA_PATH_NEW);
			File[] filesSinsNew = fSinaNew.listFiles();

			if (filesSinsNew != null) {
				for (n = 0; n < filesSinsNew.length; n++) {
					File fileSinaNew = filesSinsNew[n];
					if (fileSinaNew != null) {

						Log.d("TAG", "getModeFileDir f " + fileSinaNew.getName());
						Log.d("TAG", "getModeFileDir f " + fileSinaNew.isDirectory());

						if (fileSinaNew.isDirectory()) {

							File fSinaNew1 = new File(fileSinaNew.getPath());
							File[] filesSinaNew1 = fSinaNew1.listFiles();

							if (filesSinaNew1 != null) {

								for (int k = 0; k < filesSinaNew1.length; k++) {
									File fileSinaNew2 = filesSinaNew1[k];
									if (fileSinaNew2 != null && Utils.chooseFileMode(mMode, fileSinaNew2.getName())) {
										items.add(fileSinaNew2.getAbsolutePath());
										paths.add(fileSinaNew2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileSinaNew.getName())) {
								items.add(fileSinaNew.getAbsolutePath());
								paths.add(fileSinaNew.getPath());
							}
						}
					}
				}
			}

			// sdcard/DCIM/Camera/下
			File fWxCamera = new File(WX_DICM_PATH);
			File[] filesWxCamera = fWxCamera.listFiles();

			if (filesWxCamera != null) {
				for (n = 0; n < filesWxCamera.length; n++) {
					File fileWxCamera = filesWxCamera[n];
					if (fileWxCamera != null) {

						Log.d("TAG", "getModeFileDir f " + fileWxCamera.getName());
						Log.d("TAG", "getModeFileDir f " + fileWxCamera.isDirectory());

						if (fileWxCamera.isDirectory()) {

							File fWxCamera1 = new File(fileWxCamera.getPath());
							File[] filesWxCamera1 = fWxCamera1.listFiles();

							if (filesWxCamera1 != null) {

								for (int k = 0; k < filesWxCamera1.length; k++) {
									File fileWxCamera2 = filesWxCamera1[k];
									if (fileWxCamera2 != null && Utils.chooseFileMode(mMode, fileWxCamera2.getName())) {
										items.add(fileWxCamera2.getAbsolutePath());
										paths.add(fileWxCamera2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileWxCamera.getName())) {
								items.add(fileWxCamera.getAbsolutePath());
								paths.add(fileWxCamera.getPath());
							}
						}
					}
				}
			}

			// sdcard/Tencent/QQfile_recv/下（QQ接受文件路径）
			File fQQ = new File(filePath + QQ_RECV_PATH);
			File[] filesQQ = fQQ.listFiles();

			if (filesQQ != null) {
				for (n = 0; n < filesQQ.length; n++) {
					File fileQQ = filesQQ[n];
					if (fileQQ != null) {

						Log.d("TAG", "getModeFileDir f " + fileQQ.getName());
						Log.d("TAG", "getModeFileDir f " + fileQQ.isDirectory());

						if (fileQQ.isDirectory()) {

							File fQQ1 = new File(fileQQ.getPath());
							File[] filesQQ1 = fQQ1.listFiles();

							if (filesQQ1 != null) {

								for (int k = 0; k < filesQQ1.length; k++) {
									File fileQQ2 = filesQQ1[k];
									if (fileQQ2 != null && Utils.chooseFileMode(mMode, fileQQ2.getName())) {
										items.add(fileQQ2.getAbsolutePath());
										paths.add(fileQQ2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileQQ.getName())) {
								items.add(fileQQ.getAbsolutePath());
								paths.add(fileQQ.getPath());
							}
						}
					}
				}
			}

			// sdcard/Tencent/MicroMsg/Download/下（微信接受文件路径）
			File fWxRecv = new File(filePath + WX_RECV_PATH);
			File[] filesWxRecv = fWxRecv.listFiles();

			if (filesWxRecv != null) {
				for (n = 0; n < filesWxRecv.length; n++) {
					File fileWxRecv = filesWxRecv[n];
					if (fileWxRecv != null) {

						Log.d("TAG", "getModeFileDir f " + fileWxRecv.getName());
						Log.d("TAG", "getModeFileDir f " + fileWxRecv.isDirectory());

						if (fileWxRecv.isDirectory()) {

							File fWxRecv1 = new File(fileWxRecv.getPath());
							File[] filesWxRecv1 = fWxRecv1.listFiles();

							if (filesWxRecv1 != null) {

								for (int k = 0; k < filesWxRecv1.length; k++) {
									File fileWxRecv2 = filesWxRecv1[k];
									if (fileWxRecv2 != null && Utils.chooseFileMode(mMode, fileWxRecv2.getName())) {
										items.add(fileWxRecv2.getAbsolutePath());
										paths.add(fileWxRecv2.getPath());
									}
								}
							}
						} else {
							if (Utils.chooseFileMode(mMode, fileWxRecv.getName())) {
								items.add(fileWxRecv.getAbsolutePath());
								paths.add(fileWxRecv.getPath());
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.d("TAG", "getModeFileDir e " + e);
		}

		setListAdapter(new FlieManagerAdapter(FileManegerActivity.this, items, paths, size));

		// Shown when the scan found no file at all; the empty adapter is already in place by then.
		if (items != null && items.size() == 0) {
			Utils.setToastShort(mContext, mContext.getResources().getString(R.string.no_file_toast));
		}

	}

	/**
	 * 
	 * 存储打印参数
	 * 
	 */
	public void storeFilePrintConfig(boolean isPrint, String mode_print, String print_mode) {
		// Records the file kind under this class's name as the key, for modes 2 and 3 only. It
		// then saves the chosen path, returns it to the caller in the data extra and closes.
		// mSelFilePath must be set first, as onListItemClick does.
		Intent pringIntent;

		Log.i("info", "mode==" + mMode);
		if (mMode == 2) {
			SharePerUtils.SaveStringSp(mContext, FileManegerActivity.class.getName(),
					getResources().getString(R.string.txt_file));
		} else if (mMode == 3) {
			SharePerUtils.SaveStringSp(mContext, FileManegerActivity.class.getName(),
					getResources().getString(R.string.pdf_file));
		}

		// 设置打印文件

		SharePerUtils.setPrintFilePath(mContext, mSelFilePath);
		Log.i("info", "mSelFilePath=" + mSelFilePath);
		pringIntent = new Intent();
		pringIntent.putExtra("data", mSelFilePath);
		// setResult has to come before finish so the caller receives the path.
		setResult(RESULT_OK, pringIntent);
		finish();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// paths is null only before any listing has run.
		if (paths == null) {
			return;
		}

		File file = new File(paths.get(position));

		// An unreadable entry, folder or file, gets a notice dialog instead.
		if (file.canRead()) {
			if (file.isDirectory()) {
				getFileDir(paths.get(position));
			} else {
				mSelFilePath = paths.get(position);
				// finish inside storeFilePrintConfig does not stop this method, so the parent
				// folder is still saved as the next starting point.
				storeFilePrintConfig(false, mode_print, print_mode);

				SharePerUtils.setLastPickFilePath(FileManegerActivity.this, file.getParentFile().getAbsolutePath());
			}

		} else {

			final AlertDialog firstPageDialog = new AlertDialog.Builder(mContext).create();
			View layout = LayoutInflater.from(mContext).inflate(R.layout.network_dialog_layout, null);
			TextView APHotTitleTView = (TextView) layout.findViewById(R.id.title);
			TextView APHotinfoTView = (TextView) layout.findViewById(R.id.infor);
			APHotinfoTView.setText(getResources().getString(R.string.no_permission));
			Button button1 = (Button) layout.findViewById(R.id.bt1);
			Button button2 = (Button) layout.findViewById(R.id.bt2);
			APHotTitleTView.setText(getResources().getString(R.string.prompt));
			// Only the second button is used, and it closes the dialog.
			button1.setVisibility(View.GONE);
			button2.setText(getResources().getString(R.string.ok));
			firstPageDialog.show();
			// The custom layout is set on the window after show, replacing the content the dialog
			// builds when it is shown.
			firstPageDialog.getWindow().setContentView(layout);
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstPageDialog.dismiss();
				}
			});

		}
	}

	private void openFile(File f) {
		// Opens the file in another app with ACTION_VIEW and a MIME type from getMIMEType;
		// NEW_TASK lets the viewer start in its own task.
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);

		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}

	private String getMIMEType(File f) {
		String type = "*";
		String fName = f.getName();
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg")
				|| end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg")
				|| end.equals("bmp")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {

		// Every click finishes the activity, whichever view sent it.
		switch (v.getId()) {

		case R.id.title_left:
			finish();
			break;

		}
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity before the event goes on to the default handling; other keys
		// go straight there.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
