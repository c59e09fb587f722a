/*
 * Holds the UI strings for the download screens in one static array shared by every caller.
 * loadStrings reads one line per entry from the asset downloadcontent/<language>.txt, in the order
 * of the index constants below, and turns '|' into line breaks. getString looks entries up by
 * those constants and can replace %% placeholders with arguments. Only curLanguage belongs to each
 * instance, so any instance that loads a file changes the strings for all views.
 */
package com.renmelor.download;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * @class Language
 * 
 * @brief Language management
 * 
 */
public class Language {
	public static final int DOWNLOAD_TITLE = 0;
	public static final int DOWNLOAD_MSG = 1;
	public static final int BTN_OK = 2;
	public static final int BTN_CANCEL = 3;
	public static final int SPACE_UNAVAIL_TITLE = 4;
	public static final int SPACE_UNAVAIL_MSG = 5;
	public static final int BTN_DOWNLOAD = 6;
	public static final int BTN_EXIT = 7;
	public static final int WIFI_TITLE = 8;
	public static final int WIFI_MSG = 9;
	public static final int NW_UNAVAIL = 10;
	public static final int NW_UNAVAIL_MSG = 11;
	public static final int START = 12;
	public static final int START_MSG = 13;
	public static final int FAILED_TITLE = 14;
	public static final int FAILED_MSG = 15;
	public static final int BTN_RETRY = 16;
	public static final int DOWNLOAD_PROGRESS = 17;
	public static final int BTN_WIFI = 18;
	public static final int BTN_YES = 19;
	public static final int BTN_NO = 20;
	public static final int CHECK_UPDATES = 21;
	public static final int BTN_3G = 22;
	public static final int UPDATES_FOUND_TXT = 23;
	public static final int NETWORK_WARNING_TXT = 24;

	public final int BUFFER_SIZE = 8096;
	
	private String curLanguage;

	/**
	 * Must equal the number of index constants above (0 to 24); the loader reads exactly this many
	 * lines.
	 */
	private static final int NB_STRINGS = 25;
	public static final String[] strings = new String[NB_STRINGS];

	/**
	 * @fn Language()
	 * 
	 * @brief Class Constructor
	 */
	public Language() {
	}

	/**
	 * @fn loadStrings(String language)
	 * 
	 * @brief Load localized strings
	 * 
	 * @param language
	 *            : Locale string
	 * 
	 * @return true if success, false otherwise
	 */
	public boolean loadStrings(String language) {
		if (language == null) {
			return false;
		}

		// The file name is built as downloadcontent/<language>.txt. A null language returns false
		// before any file is opened.
		String filename = "downloadcontent" + "/" + language + ".txt";
		Logging.DEBUG_OUT("Opening file: " + filename);

		try (InputStream is = DownloadActivity.getInstance().getAssets()
					.open(filename)) {
			if (is == null) {
				Logging.DEBUG_OUT("Couldn't find file: " + filename);
				return false;
			}

			// Read the file
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// A file with fewer than 25 lines makes readLine return null, and replace then throws.
			// The catch returns false, but the entries read before that point stay overwritten.
			for (int i = 0; i < NB_STRINGS; i++) {
				strings[i] = reader.readLine();
				strings[i] = strings[i].replace('|', '\n');
			}
		} catch (Exception e) {
			Logging.DEBUG_OUT("Exception caught: " + e);
			return false;
		}

		// curLanguage changes only after all 25 lines have been read without error.
		curLanguage = language;
		return true;
	}
	
	public static String getString(int index) { 
		return getString(index, null); 
	}
	
	public static String getString(int offset, String args[]) {
		// An offset outside 0 to 24 throws here, outside the try, so the exception reaches the
		// caller.
		String temp = strings[offset];
		int index = 0;
		int argIndex = 0;

		// If the entry is null because no strings were loaded, indexOf throws. The exception is
		// logged, and null is returned.
		try {
			if (args != null)
				if (args.length > 0) {
					// Placeholders are filled left to right, one argument each. For example, "%%
					// of %%" with {"3","10"} becomes "3 of 10". Extra placeholders stay as literal
					// %%, and extra arguments are ignored.
					while ((index = temp.indexOf("%%")) != -1
							&& argIndex < args.length) {
						temp = temp.substring(0, index) + args[argIndex]
								+ temp.substring(index + 2);

						++argIndex;
					}
				}
		} catch (Exception e) {
			Logging.DEBUG_OUT("Exception e:" + e);
		}
		return temp;
	}

	public String getCurrentLanguage() {
		return curLanguage;
	}
}
