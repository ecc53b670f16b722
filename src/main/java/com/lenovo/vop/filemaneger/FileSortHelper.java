/*
 * Supplies string comparators that order file paths by name, type, size or date for
 * Collections.sort. Each one builds File objects from the strings, separates folders from files
 * using mFileFirst, and compares only within the same group. getComparator picks the comparator
 * registered for mSort, which starts at type.
 */
package com.lenovo.vop.filemaneger;

import android.util.Log;

import com.lenovo.vop.utils.Utils;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {
	/**
	 * False by default, which puts folders before files; true puts files first.
	 */
	private boolean mFileFirst;
	/**
	 * Every sort method is registered with its comparator.
	 */
	private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();

	public enum SortMethod {
		name, size, date, type
	}

	/**
	 * Runs after all field initializers, including the comparator fields declared below, so every
	 * stored value is non-null.
	 */
	public FileSortHelper() {
		mComparatorList.put(SortMethod.name, cmpName);
		mComparatorList.put(SortMethod.type, cmpType);
		mComparatorList.put(SortMethod.size, cmpSize);
		mComparatorList.put(SortMethod.date, cmpDate);
	}

	// ********************************************************************
	// public methods
	public void setSortMethog(SortMethod s) {
		mSort = s;
	}

	public SortMethod getSortMethod() {
		return mSort;
	}

	public void setFileFirst(boolean f) {
		mFileFirst = f;
	}

	public Comparator getComparator() {
		Log.d("TAG", "getComparator " + mComparatorList.get(mSort));
		return mComparatorList.get(mSort);
	}

	/**
	 * Clamps a long difference to -1, 0 or 1; casting a difference such as 5000000000 to int would
	 * wrap and could flip its sign.
	 */
	private int longToCompareInt(long result) {
		return result > 0 ? 1 : (result < 0 ? -1 : 0);
	}

	// ********************************************************************
	// comparators
	private abstract class FileComparator implements Comparator<String> {
		public int compare(String object1, String object2) {
			File file1 = new File(object1);
			File file2 = new File(object2);
			if (file1.isDirectory() == file2.isDirectory())
				return doCompare(file1, file2);
			return mFileFirst ? (file1.isDirectory() ? 1 : -1) : (file1
					.isDirectory() ? -1 : 1);
		}

		protected abstract int doCompare(File arg1, File arg2);
	}

	private Comparator cmpName = new FileComparator() {
		public int doCompare(File f1, File f2) {
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	private Comparator cmpType = new FileComparator() {
		public int doCompare(File f1, File f2) {
			int result = Utils.getExtFromFilename(f1.getName()).compareToIgnoreCase(Utils.getExtFromFilename(f2.getName()));
			if (result != 0)
				return result;
			return Utils.getNameFromFilename(f1.getName()).compareToIgnoreCase(Utils.getNameFromFilename(f2.getName()));
		}
	};

	private Comparator cmpSize = new FileComparator() {
		public int doCompare(File f1, File f2) {
			return longToCompareInt(f1.length() - f2.length());
		}
	};

	private Comparator cmpDate = new FileComparator() {
		public int doCompare(File f1, File f2) {
			// The arguments are swapped so newer files sort first.
			return longToCompareInt(f2.lastModified() - f1.lastModified());
		}
	};

	private SortMethod mSort = SortMethod.type;
}
