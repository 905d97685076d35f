/*
 * Loads images, raw data files, MIDI data and localized strings from classpath resources.
 * initialize must run first: it creates the instance used for getResourceAsStream and the image
 * cache, reads the string count and loads the current language's offset table. String lookups
 * share one stream and keep in strStreamPointer the index of the next string, so reading IDs in
 * rising order skips forward rather than reopening the file. getLanguageStr,
 * getSupportLanguageCode and getStrPosID each close that stream and reset the pointer. getImage
 * caches an image by ID unless it is asked for as temporary.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

	/** 资料载入 */
	private static ResourceLoader resLoader = null;

	/** 定义的偏移 */
	private static int[] resPosIndex = null;

	/** 字符串集合中存储的偏移 */
	private static int[] strPosIndex = null;

	/** 当前位置偏移流位置标识，为-2表示流未打开 */
	private static int resStreamPointer = -2;

	/** 数据载入的流 */
	private static DataInputStream resDataInputStream = null;

	/** 载入的数据文件名 */
	private static String resFileName = null;

	/**
	 * <pre>
	 * 当前位置偏移流位置标识，为-2表示流未打开
	 * 此外表示下一次读取时的位置
	 * </pre>
	 */
	private static int strStreamPointer = -2;

	/** 载入的字符串的流 */
	private static DataInputStream strDataInputStream = null;

	/** 载入的图片资源集合 */
	private static Image[] resImage = null;

	/** 菜单中语言种类数 */
	public static short languageNum = 0;

	/** 字符串数据文件名 */
	private static String strFileName = "dialog.t";

	/** 字符串数据文件大小 */
	private static int dialogFileLength = 0;

	/** 字符串集合含有的字符串个数 */
	private static int strNum = 0;

	/**
	 * The only instance is created by initialize and serves just as the class for resource
	 * lookups.
	 */
	private ResourceLoader() {

	}

	/**
	 * 获取资源文件数据读取流
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static DataInputStream getDataInputStream(String fileName) {
		DataInputStream dis = null;
		try {
			// Before initialize resLoader is null, so the call throws and null is returned.
			dis = new DataInputStream(resLoader.getClass().getResourceAsStream(fileName));
		} catch (Exception ex) {
		}
		return dis;
	}

	/**
	 * 获取全部的对话框数据
	 * 
	 * @param fileName
	 *            文件名
	 * @return
	 */
	public static byte[][] getDlgByteData(String fileName) {
		// Layout: a dialog count byte, then for each dialog one ignored byte and a rectangle count
		// byte, then for each rectangle one ignored byte and three kept bytes. Two rectangles give
		// a 6-byte row. An IOException returns null or leaves later rows null.
		byte[][] datas = null;

		DataInputStream dis = null;
		try {

			dis = new DataInputStream(resLoader.getClass().getResourceAsStream(fileName));

			byte dialogSize = dis.readByte();
			datas = new byte[dialogSize][];

			for (int dialogIdx = 0; dialogIdx < dialogSize; dialogIdx++) {
				dis.skip(1);
				byte rectSize = dis.readByte();
				datas[dialogIdx] = new byte[rectSize * 3];
				for (int rectIdx = 0; rectIdx < rectSize; rectIdx++) {
					dis.skip(1);
					for (int k = 0; k < 3; k++) {
						datas[dialogIdx][rectIdx * 3 + k] = dis.readByte();
					}
				}
			}
			dis.close();
			dis = null;
		} catch (IOException ex) {
			dis = null;
			System.out.println("exception:" + ex);
		}
		return datas;
	}

	/**
	 * 根据图像资源的识别ID获取图像资源
	 * 
	 * @param imageID
	 *            图像资源识别ID
	 * @param temp
	 *            true，不缓存图片；false，缓存图片
	 * @return 根据资源ID已经读取过的图像。如果还没有读取过则读取该图像
	 */
	public static Image getImage(int imageID, boolean temp) {
		Image image = null;
		if (imageID != -1) {
			// Clears the sign bit to form the cache index into the 48 slots created by initialize,
			// while the file name is built from the full ID.
			int id = imageID & 0x7FFFFFFF;
			try {
				image = resImage[id];
			} catch (Exception e) {
				System.out.println("ResourceLoader.getImage() error:" + e);
			}

			if (image == null) {

				String str = "/" + imageID + ".png";

				try {
					image = Image.createImage(str);
				} catch (Exception e) {
					// A missing image yields null and, when not temporary, caches that null.
					image = null;
				}

				if (!temp) {
					resImage[id] = image;
				}
			}
		}
		return image;
	}

	/**
	 * 获取读取资源文件的流
	 */
	public static void initialize() {
		if (resLoader == null) {
			resLoader = new ResourceLoader();
		}
		try {
			InputStream is = null;

			resStreamPointer = 0;

			// 图片缓存
			resImage = new Image[48];

			is = resLoader.getClass().getResourceAsStream(strFileName);

			strDataInputStream = new DataInputStream(is);

			// available() is taken as the file length and marks the end of the last string.
			dialogFileLength = is.available();

			// The file opens with a short holding the string count.
			strNum = strDataInputStream.readShort();

			strDataInputStream.close(); 

			strDataInputStream = null;

			strStreamPointer = -2;

			strPosIndex = new int[strNum];

			// Loads the offset table for the language index DataStore.getValue(12) returns.
			getStrPosID(DataStore.getValue(12));

		} catch (Exception e) {
			System.out.println("ResourceLoader.initialize() error:" + e);
		}
	}

	/**
	 * 获取游戏数据
	 * 
	 * @param dataID
	 *            资源识别ID
	 * @param isPng
	 *            true，读取.png文件；false，读取无扩展名的文件
	 * @return
	 */
	public static byte[] getGameData(int dataID, boolean isPng) {
		byte[] data = null;
		if (dataID != -1) {
			try {
				InputStream is = null;
				if (isPng) {
					is = resLoader.getClass().getResourceAsStream(
							dataID + ".png");
				} else {
					is = resLoader.getClass().getResourceAsStream("" + dataID);
				}
				DataInputStream dis = new DataInputStream(is);
				// 读取数据，最多10240字节
				byte[] d = new byte[10240];
				// Reads into a 10240-byte buffer up to the end of the file: longer files are cut
				// off, and a missing or empty file throws on the way and yields null.
				int n = dis.read(d), r;
				while (n > 0 && n < d.length && (r = dis.read(d, n, d.length - n)) > 0) {
					n += r;
				}
				data = new byte[n];
				System.arraycopy(d, 0, data, 0, n);
				d = null;
				dis.close();
				dis = null;
				is = null;

				// Frees the 10240-byte read buffer before returning.
				System.gc();
				Thread.yield();

			} catch (Exception e) {
				System.out.println("ResourceLoader.getGameData() error:" + e);
			}
		}
		return data;
	}

	/**
	 * 获取MID音乐
	 * 
	 * @param dataID
	 * @return
	 */
	public static byte[] getMID(int dataID) {
		byte[] data = null;
		if (dataID != -1) {
			try {
				InputStream is = null;
				is = resLoader.getClass().getResourceAsStream(dataID + ".mid");
				DataInputStream dis = new DataInputStream(is);
				// 读取数据，最多10240字节
				byte[] d = new byte[10240];
				// Same reads as getGameData: at most 10240 bytes, null for a missing or empty
				// file.
				int n = dis.read(d), r;
				while (n > 0 && n < d.length && (r = dis.read(d, n, d.length - n)) > 0) {
					n += r;
				}
				data = new byte[n];
				System.arraycopy(d, 0, data, 0, n);
				d = null;
				dis.close();
				dis = null;
				is = null;

				System.gc();
				Thread.yield();

			} catch (Exception e) {
				System.out.println("ResourceLoader.getMID() error:" + e);
			}
		}
		return data;
	}

	/**
	 * 关闭数据读取流，但不清除数据内存
	 */
	public static void closeDataInputStream() {
		// Resets each pointer to -2 so the next string lookup reopens the file.
		try {
			if (resDataInputStream != null) {
				resStreamPointer = -2;
				resDataInputStream.close();
				resDataInputStream = null;
			}
			if (strDataInputStream != null) {
				strStreamPointer = -2;
				strDataInputStream.close();
				strDataInputStream = null;
			}
		} catch (Exception e) {
			System.out.println("ResourceLoader.closeDataInputStream() error:"
					+ e);
		}
	}

	/**
	 * 读取各语言的名称
	 */
	public static String[] getLanguageStr() {
		String[] str = new String[languageNum];
		try {

			// File layout: 2-byte count, languageNum codes of 7 bytes, languageNum offset tables
			// of strNum ints, an int block length, the strings, then the language names. With 120
			// strings and 2 languages the first skip is 2 + 960 + 14 = 976 bytes.
			InputStream is = resLoader.getClass().getResourceAsStream(
					strFileName);

			if (strDataInputStream != null) {
				strDataInputStream.close();
			}
			// 创建读取流
			strDataInputStream = new DataInputStream(is);
			// 跳过文件头、语言代码及各语言的字符串偏移表
			strDataInputStream.skipBytes(2 + strNum * languageNum * 4
					+ languageNum * 7);

			int len = strDataInputStream.readInt();

			// 跳过字符串集合信息
			strDataInputStream.skipBytes(len);

			for (int i = 0; i < languageNum; i++) {
				// Language names follow the string block as readUTF entries.
				str[i] = strDataInputStream.readUTF();
			}

			// 关闭资源
			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;
		} catch (IOException e) {
			System.out.println("ResourceLoader.getLanguageStr() error!");
		}
		return str;
	}

	/**
	 * 依次向后查询
	 * 
	 * @return 与系统区域设置相符的语言序号，-1未找到
	 */
	public static int getSupportLanguageCode() {
		// Reads each language code with readUTF and compares it with the microedition.locale
		// property; a later match overwrites an earlier one.
		int result = -1;
		try {
			InputStream is = resLoader.getClass().getResourceAsStream(
					strFileName);

			if (strDataInputStream != null) {
				strDataInputStream.close();
			}
			strDataInputStream = new DataInputStream(is);
			strDataInputStream.skipBytes(2);

			for (int i = 0; i < languageNum; ++i) {
				if (strDataInputStream.readUTF().equals(
						System.getProperty("microedition.locale"))) {
					result = i;
				}
			}

			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;
		} catch (IOException e) {
		}

		return result;
	}

	/**
	 * 读取指定语言的字符串偏移表
	 */
	public static void getStrPosID(int languageID) {
		try {
			// The language is stored in DataStore key 12 before loading, even if loading fails.
			DataStore.setValue(12, languageID);

			// Earlier tables are strNum ints each, as in getLanguageStr. Example: with 120 strings,
			// language 1 skips 2 + 480 + languageNum * 7 bytes.
			InputStream is = resLoader.getClass().getResourceAsStream(
					strFileName);
			if (strDataInputStream != null) {
				strDataInputStream.close();
			}
			// 创建读取流
			strDataInputStream = new DataInputStream(is);
			// 跳过文件头、语言代码及之前语言的偏移表
			strDataInputStream.skipBytes(2 + languageID * strNum * 4 + languageNum
					* 7);
			// 定义字符串项的偏移
			for (int i = 0; i < strPosIndex.length; i++) {
				strPosIndex[i] = strDataInputStream.readInt();
			}
			// 关闭资源
			strDataInputStream.close();
			strDataInputStream = null;
			strStreamPointer = -2;

		} catch (Exception e) {
		}
	}

	/**
	 * Replaces only the first occurrence.
	 */
	private static String replaceString(String source, String oldString,
			String newString) {

		int index = source.indexOf(oldString);
		if (index < 0) {
			return source;
		} else {
			return source.substring(0, index) + newString
					+ source.substring(index + oldString.length());
		}

	}

	/**
	 * 通过资源识别ID获取字符串资源
	 * 
	 * @param textID
	 *            字符串资源识别ID
	 * @return 字符串资源
	 */
	public static synchronized String getString(int textID) {
		// Synchronized like getReplaceStr because both move the shared string stream.
		return getReplaceStr(textID, null);
	}

	/**
	 * 通过资源识别ID获取要修改过的字符串资源
	 * 
	 * @param textID
	 *            字符串资源识别ID
	 * @param newStr
	 *            替换参数
	 * @return 字符串资源
	 */
	public static synchronized String getReplaceStr(int textID,
			String[] newStr) {
		// A string's length is the next string's offset minus its own, and the last string runs to
		// the end of the file; offsets 100 and 130 give 30 bytes.
		String result = null;
		if (textID != -1) {
			try {
				if (result == null) {
					// 在已打开的位置移动
					if (strStreamPointer != -2 && textID >= strStreamPointer) {
						strDataInputStream.skipBytes(strPosIndex[textID]
								- strPosIndex[strStreamPointer]);
					} else {
						if (strDataInputStream != null) {
							strDataInputStream.close();
							strDataInputStream = null;
						}
						// 重新打开读取流
						strDataInputStream = new DataInputStream(resLoader.getClass().getResourceAsStream(strFileName));
						strDataInputStream.skipBytes(strPosIndex[textID]);
					}
					byte[] bytes;

					if (textID + 1 < strNum) {
						// 中间地址
						bytes = new byte[strPosIndex[textID + 1]
								- strPosIndex[textID]];
					} else {
						bytes = new byte[dialogFileLength - strPosIndex[textID]];
					}

					strDataInputStream.readFully(bytes);

					// 字符串以UTF-8编码存储
					result = new String(bytes, "UTF-8");

					bytes = null;

					// After string k the stream sits at the start of string k + 1; after the last
					// string the pointer is reset.
					if (textID < strPosIndex.length - 1) {
						strStreamPointer = textID + 1;
					} else {
						strStreamPointer = -2;
					}
				}

				if (newStr != null) {
					// One argument fills %U; several fill %0U, %1U and so on, each replacing only
					// the first occurrence.
					if (newStr.length == 1) { // 只有一个参数时替换%U
						result = replaceString(result, "%U", newStr[0]);
					} else {
						for (int i = 0; i < newStr.length; ++i) {
							result = replaceString(result, "%" + i + "U",
									newStr[i]);
						}
					}
				}

			} catch (IOException e) {
			}
		}
		return result;
	}

}
