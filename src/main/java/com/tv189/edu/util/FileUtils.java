/*
 * Static helpers for local files: deleting directory contents, reading text in two formats,
 * writing text and copying bytes. Most failures are caught and reported through the return value
 * or a printed message. readFile with a charset is the exception: it rethrows them unchecked.
 */
package com.tv189.edu.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

	// 清空指定目录文件
	public static boolean cleanDirFiles(File path) {
		// Only regular files directly inside path are removed; subdirectories and their contents
		// are left, and the result is true whatever delete returns.
		File[] fs = path.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname.isFile())return true;
				return false;
			}
		});
		
		for (File f : fs) {
			f.delete();
		}
		return true;
	}

	// 递归清空指定文件夹内容
	public static boolean cleanDir(File path) {
		Log.i("zmf", "cleanDir:" + path);
		// Files are deleted first, then each subdirectory is emptied recursively and removed. The
		// path itself is kept, so after cleanDir(d) the directory d still exists and is empty if
		// every delete succeeded.
		cleanDirFiles(path);
		File[] fs = path.listFiles(new FileFilter() {
			
			@Override
			public boolean accept(File pathname) {
				if(pathname.isDirectory())return true;
				return false;
			}
		});
		for (File f : fs) {
			cleanDir(f);
			f.delete();
		}
		
		return true;
	}

	/**
	 * Read the content of the given file.
	 * 
	 * @param file
	 * @param charset
	 * @return
	 */
	public static String readFile(File file, String charset) {
		StringBuilder sb = new StringBuilder("");
		if (file != null && file.isFile() && file.exists()) {
			BufferedReader reader = null;
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
				reader = new BufferedReader(inputStreamReader);
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					// The separator is added only once the builder holds text, so lines are joined
					// with CRLF and leading empty lines are dropped: lines "", "a", "b" give
					// "a\r\nb".
					if (!sb.toString().equals("")) {
						sb.append("\r\n");
					}
					sb.append(tempString);
				}
				reader.close();
				return sb.toString();
			} catch (IOException e) {
				// Read errors surface as an unchecked RuntimeException, unlike the other helpers
				// here.
				throw new RuntimeException("IOException occurred. ", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						throw new RuntimeException("IOException occurred. ", e);
					}
				}
			}
		}
		if (file != null) Log.i("info","================file.isFile()"+file.isFile()+"===========file.exists()"+file.exists()+"  "+Environment.getExternalStorageDirectory());
		// A null file, a directory or a missing path all yield an empty string.
		return "";
	}

	/**
	 * Lines are concatenated with no separator, so "a" and "b" give "ab". Any IOException,
	 * including a missing file, returns null instead of text.
	 */
	public static String readFile(File file) {

        String content = null;
        FileReader reader = null;

        try {
            reader = new FileReader(file);
            BufferedReader br = new BufferedReader(reader);

            String line = null;
            StringBuilder builder = new StringBuilder();

            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            content = builder.toString();

        } catch (IOException e) {
            System.out.println(e.getMessage());

        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    System.out.println(e.getMessage());

                }

            }
        }
        return content;
    }

	public static boolean writeFile(File file, String content) {
		BufferedWriter bw = null;
		try {
			
			if(!file.exists()){
				// Parent directories are created only when the file itself is absent; FileWriter
				// then replaces any existing content.
				file.getParentFile().mkdirs();
			}
			FileWriter fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			bw.write(content);
			bw.flush();
			return true;
		} catch (IOException e) {
			
			System.out.println(e.getMessage());
			
			return false;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					System.out.println(e.getMessage());
				}
			}
		}
	}

	public static void copyFile(File originFile, File newFile) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		// Copies in 1024-byte chunks, and newFile is created or truncated. Any error is printed
		// and swallowed, so callers get no signal of a partial copy.
		byte[] b = new byte[1024];
		try {
			fi = new FileInputStream(originFile);
			fo = new FileOutputStream(newFile);
			
			int len = 0;
			while((len = fi.read(b)) != -1){
				fo.write(b, 0, len);
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if (fi!=null) {
					fi.close();
				}
				if (fo!=null) {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
}
